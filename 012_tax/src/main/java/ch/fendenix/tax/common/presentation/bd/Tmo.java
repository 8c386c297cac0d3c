/*
 * Reads per-locale resources as Properties, updates single resource entries, runs a persistence
 * media test and reports the system state and a collection of system events.
 */
package ch.fendenix.tax.common.presentation.bd;

import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;

import java.util.Collection;
import java.util.Locale;
import java.util.Properties;

public interface Tmo {

  /**
   * give resourcebundle for 'locale'.
   */
  public Properties getResources(Locale locale);
  
  public void updateResource(Locale locale, String key, String value);

  public void persistenceMediaTest();
  
  public SystemStateDTO getSystemState();

  public Collection getSystemEvents();

}
