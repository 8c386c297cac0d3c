package ch.fenvolix.ste.gaininsight.nesko.model;

/**
 * Class to remember information about the application.
 */
public class GIApplication {
	
	/**
	 * Static and unsynchronized: one name and version per class loader, last caller of
	 * setApplicationInformation wins.
	 */
	private static String sName;
	private static String sVersion;

	/**
	 * @return the name
	 */
	public static String getName() {
		return sName;
	}

	/**
	 * @return the version
	 */
	public static String getVersion() {
		return sVersion;
	}

	/**
	 * @param name the name to set
	 * @param version the version to set
	 */
	public static void setApplicationInformation(String name, String version) {
		// Both values are replaced together; passing null for either clears it.
		sName = name;
		sVersion = version;
	}
	
}
