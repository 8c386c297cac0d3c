package ch.fendenix.stvbe.common.util;

/**
 * Basisklasse, welche Informationen ueber die Applikation zur Verfuegung stellt.
 * Die Informationen werden mittels der Methode getInstance bereitgestellt.
 * Die aktuelle Implementation von AppInfo's kann mit setInstance gesetzt werden.
 */
public abstract class AppInfo {

	
	/**
	 * Holds the implementation returned by getInstance; stays null until setInstance or the first
	 * getInstance call.
	 */
	private static AppInfo instance;
	
	public static void setInstance(AppInfo instance) {
		AppInfo.instance = instance;
	}
	
	/**
	 * On first call without setInstance this creates a ManifestAppInfo, which throws if the
	 * context class loader finds no manifest. The null check is unsynchronized.
	 */
	public static AppInfo getInstance() {
		if (instance == null) {
			instance = new ManifestAppInfo();
		}
		return instance;
	}
	
	/**
	 * Konstruktor wird geschuetzt, damit keine andere Klasse als ein Abkoemmling 
	 * erzeuget wird.
	 */
	protected AppInfo() {
		
	}
	
	
	/**
	 * Name der Applikation
	 */
	public abstract String getName();
	
	/**
	 * aktuelle Version
	 */
	public abstract String getVersion();
	
	/**
	 * Zeitstempel des Builds als String
	 */
	public abstract String getBuildTimeAsString();
	
	/**
	 * Beschreibung der Anwendung
	 */
	public abstract String getDescription();
	

}
