package ch.fendenix.stvbe.common.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Basisklasse um Message-Bundles einzulesen und daraus Meldungen zu erzeugen.
 * Die Sprache wird dem aktuellen CallContext entnommen oder explizit uebergeben.
 * 
 */
public abstract class Messages {
	
	/** Standard-Name des DEFAULT Bundles */
	public static final String DEFAULT_BUNDLE_NAME = "messages";
	/** Named Instances anhand ihres Namen */
	private static final Map<String, Messages> instances = new HashMap<String, Messages>();
	

	/**
	 * Liefert das Bundle mit dem Namen 'messages'. Wird also aufgerufen mit 
	 * Messages.getInstance("messages")
	 */
	public static Messages getInstance() {
		return getInstance(DEFAULT_BUNDLE_NAME);
	}
	
	/**
	 * Liefert die Instance des angegebenen Namens. Existiert noch keine,
	 * wird eine ResourceBundleMessages-Instance erzeugt und gehalten.
	 */
	public static Messages getInstance(String bundleName) {
		if (bundleName == null || bundleName.trim().length() == 0) {
			throw new IllegalArgumentException("bundleName darf nicht null oder leer sein");
		}
		Messages instance = instances.get(bundleName);
		if (instance != null) {
			return instance;
		}
		// Instance muss erzeugt werden
		instance = new ResourceBundleMessages(bundleName);
		instances.put(bundleName, instance);		
		return instance;
	}
	
	/**
	 * Ueberschreibt die bestehende Instance des angegebenen Namens
	 * @param bundleName
	 * @param instance
	 */
	public static void setInstance(String bundleName, Messages instance) {
		if (bundleName == null || bundleName.trim().length() == 0) {
			throw new IllegalArgumentException("bundleName darf nicht null oder leer sein");
		}
		// Passing null removes the entry, so the next getInstance creates a new
		// ResourceBundleMessages.
		if (instance != null) {
			instances.put(bundleName, instance);
		} else {
			instances.remove(bundleName);
		}
	}
	
	/**
	 * Setzt die Instanz zum Laden von Messages. Sie wird auch der Klasse staendig gehalten.
	 */
	public static void setDefaultInstance(Messages instance) {
		setInstance(DEFAULT_BUNDLE_NAME, instance);
	}

	
	
	
	/**
	 * Konstruktor wird geschuetzt, damit keine andere Klasse als ein Abkoemmling 
	 * erzeuget wird.
	 */
	protected Messages() {
		
	}
	
	
	/**
	 * Generiert eine Fehlermeldung mit dem übergebenen Key aus dem ResourceBundle
	 * fuer die Sprache gemaess der Sprache des
	 * aktuellen CallContexts. Kann keine Meldung gefunden werden,
	 * wird stattdessen '!key!' zurueckgegeben.
	 */
	public String getMessage(String key, Object... args) {
		// Without a CallContext or language this falls back to "de".
		return getMessageForLanguage(key, CallContextUtil.getCurrentCtxLanguage(), args);		
	}
	
	
	/**
	 * Generiert eine Fehlermeldung mit dem uebergebenen Key aus dem ResourceBundle
	 * fuer die uebergebene Sprache.
	 * Kann keine Meldung gefunden werden,
	 * wird stattdessen '!key!' zurueckgegeben.
	 */
	public String getMessageForLanguage(String key, String language, Object... args) {
		if (key == null || key.trim().length() == 0) {
			throw new IllegalArgumentException("key darf nicht null oder leer sein");
		}
		if (language == null || language.trim().length() == 0) {
			throw new IllegalArgumentException("language darf nicht null oder leer sein");
		}
		String msg = getMessageForLanguage(key, language);
		// Without args the text is returned unformatted, so MessageFormat quoting such as '' stays
		// in the text. With args, "{0} Fehler" and 3 give "3 Fehler".
		if (msg != null && args.length > 0) {
			msg = formatMessage(language, msg, args);
		}
		return msg;
	}
	
	
	
	
	/**
	 * Formatiert eine Message anhand der ebenfalls uebergebenen Sprache und der
	 * uebergebenen Argumente
	 */
	protected String formatMessage(String lang, String msg, Object args[]) {
		if (lang == null || lang.trim().length() == 0) {
			lang = "de";
		}
		// The Swiss country variant affects number formatting, for example of the thousands
		// separator in {0,number}.
		Locale locale = new Locale(lang, "CH");
		return new MessageFormat(msg, locale).format(args);
	}
	
	/**
	 * Sucht die Nachricht mit dem Key fuer die gegebene Sprache
	 */
	protected abstract String getMessageForLanguage(String key, String language);
	
	

}
