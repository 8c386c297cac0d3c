package ch.fendenix.tax.ge.pp.utils;

public final class GeApplicationConfigConstants {

	/**
	 * Configuration key names, not values; they are looked up through the application
	 * configuration.
	 */
	public static final String EAR_SUFFIX = "ear.suffix";

	/** Auf true setzen für die CD-Version */
	public static final String KEY_APPLICATION_CD = "application.cd";

	/**
	 * Holder of constants only, never instantiated.
	 */
	private GeApplicationConfigConstants() { }
}
