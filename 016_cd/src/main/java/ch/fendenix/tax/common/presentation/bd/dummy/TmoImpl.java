package ch.fendenix.tax.common.presentation.bd.dummy;

import ch.fendenix.tax.common.presentation.bd.Tmo;
import ch.fendenix.tax.common.transfer.dto.SystemEventDTO;
import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * Serves resource texts from the file
 * "<project.base.dir>/config/be/common/resources/resources_<language>.properties". The texts are
 * cached per instance and reloaded once the cache is older than RELOAD_INTERVALL milliseconds or
 * when the locale changes. updateResource edits only the cached copy, so a reload discards the
 * change. System state and events are fixed values.
 */
public class TmoImpl implements Tmo {

	private Properties properties = null;
	private long lastReload;
	private static final int RELOAD_INTERVALL = 10000;
	/**
	 * Static while properties and lastReload are per instance, so one instance's load changes the
	 * locale check of every other instance.
	 */
	private static Locale currentLocale;

	public Properties getResources(Locale locale) {
		// The null check must come first: it short-circuits before currentLocale, null until the
		// first successful load, is dereferenced. Example: loaded at t=0 ms, a call at t=10001
		// reloads and a call at t=9000 does not. The check compares whole locales, but the file
		// depends only on the language, so switching between de_CH and de_DE rereads the same
		// file.
		if ((properties == null) || (lastReload + RELOAD_INTERVALL < System.currentTimeMillis()) || !currentLocale.equals(locale)) {
			properties = new Properties();

			try {
				// Example: a German locale reads ".../resources_de.properties". Any failure,
				// including a missing file, is wrapped in ApplicationException.
				properties.load(new BufferedInputStream(new FileInputStream(System.getProperty("project.base.dir") + "/config/be/common/resources/resources_" + locale.getLanguage().toLowerCase() + ".properties")));				
				currentLocale = locale;
			} catch (Exception e) {
				throw new ApplicationException(e);
			}
			// Set only after a successful load, because a failure throws before this line.
			lastReload = System.currentTimeMillis();
		}
		return properties;
	}

	public void updateResource(Locale locale, String key, String text) {
		// Requires a prior getResources call so that properties exists; the locale is ignored.
		properties.put(key, text);
	}

	public void persistenceMediaTest(){    	
    }



	public SystemStateDTO getSystemState() {
		SystemStateDTO state = new SystemStateDTO();
		state.setState(SystemStateDTO.AVAILABLE);
		HashMap messages = new HashMap();
		messages.put("de", "blabli blabla");
		messages.put("fr", "quelque chose an français");
		state.setMessages(messages);
		return state;
	}

	public Collection getSystemEvents() {
		// Returns a one-element set holding an ENGINES_UPDATED event on every call.
		return Collections.singleton(new SystemEventDTO(SystemEventDTO.ENGINES_UPDATED));
	}
}
