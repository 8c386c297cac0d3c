/*
 * Supplies the CD module settings: a fixed engine id, the default start index for user-added table
 * entries, and the tax year read from the default.steuerjahr property.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.AbstractCdApplicationConfig;

/**
 * Anwendungsspezifische Konfiguration.
 */
public class GeCdApplicationConfig extends AbstractCdApplicationConfig {

   @Override
   public Integer getStartIndexForUserInsertedTableEntries() {
      return DEFAULT_NEXT_TABLE_ENTRY_START_INDEX;
   }

   @Override
   public String getEngineId(String user) {
      return "GeTaxPP";
   }

   public int getDefaultYear() {
      return getInt("default.steuerjahr");
   }

   public int getEffectiveYear(boolean departDeces) {
      // If the default year is N, passing departDeces as true yields N+1 and false yields N.
      return departDeces ? getDefaultYear() + 1 : getDefaultYear();
   }
}
