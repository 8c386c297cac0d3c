/*
 * Keeps resource texts in one static Properties shared by all instances. updateResource stores a
 * text under the key with an underscore and the locale's language appended, and getResources
 * returns that same object for any locale. The system state is always available and the event list
 * always empty.
 */
package ch.fendenix.tax.common.presentation.bd.test;

import ch.fendenix.tax.common.presentation.bd.Tmo;
import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;

/** Implementation of the business delegate interface Tmo */
public class TmoImpl implements Tmo {

    /**
     * Static, so texts written through one instance are seen through every other for the life of
     * the class.
     */
    private static Properties properties = new Properties();

    /**
     * Returns the shared object itself and ignores the locale, so a caller's changes alter what
     * later calls see.
     */
    public Properties getResources(Locale locale) {
        return properties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.fendenix.tax.common.presentation.bd.Tmo#updateResource(java.util.Locale,
     *      java.lang.String, java.lang.String)
     */
    public void updateResource(Locale locale, String key, String text) {
        // Example: key "title" with Locale.GERMAN is stored as "title_de"; a null locale throws
        // NullPointerException.
        properties.put(new StringBuffer().append(key).append("_").append(
                locale.getLanguage()).toString(), text);
    }

    public void persistenceMediaTest() {
    }

    public SystemStateDTO getSystemState() {

        SystemStateDTO state = new SystemStateDTO();
        state.setState(SystemStateDTO.AVAILABLE);
        return state;
    }

    public Collection getSystemEvents() {
        return Collections.EMPTY_LIST;
    }
}
