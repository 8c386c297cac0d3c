package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.File;

/**
 * Client-side configuration for upload features.
 *
 */
public abstract class UploadCdConfiguration {

	public static final String DEFAULT_UPLOAD_DIRPATH = "televersement";

	public static final String UPLOAD_DIRNAME_CONFIG_KEY = "upload.dir";

	public static final String DEFAULT_HISTORY_FILEPATH = "history.dat";

	public static final String HISTORY_FILEPATH_CONFIG_KEY = "upload.history";

	/**
	 * Predefined error code used when no specific error code is available.
	 */
	public static final String UNDEFINED_ERROR_CODE = "Undefined";

	public static final String INFO_SUPP_URL = "http://www.juratax.ch";

	public static final String FAQ_URL = "http://www.juratax.ch/fr/FAQ.html";

	/**
	 * Resolved once at class load, so the directory name holds the year configured at that moment,
	 * for example JuraTax2023 for year 2023.
	 */
	private static final File JURATAX_HOME_DIR = new File(TaxmeConfig.getUserHome(), "JuraTax"
		+ ApplicationConfig.getInstance().getJahr());

	/**
	 * Holds only static members and is never instantiated.
	 */
	private UploadCdConfiguration() {
	}



	/**
	 * Returns the directory where upload data is stored.
	 * 
	 * @return upload directory
	 */
	public static File getUploadDirectory() {
		// A relative value is resolved inside the JuraTax home directory, not the working
		// directory.
		final String uploadDir = TaxmeConfig.getString(UPLOAD_DIRNAME_CONFIG_KEY, DEFAULT_UPLOAD_DIRPATH);
		return new File(JURATAX_HOME_DIR, uploadDir);
	}

	/**
	 * Returns the location of the upload history file.
	 * 
	 * @return upload history file
	 */
	public synchronized static File getUploadHistoryFile() {
		final String historyFilename = TaxmeConfig.getString(HISTORY_FILEPATH_CONFIG_KEY, DEFAULT_HISTORY_FILEPATH);
		// The history file lives inside the upload directory, so changing the upload directory
		// also moves the history.
		return new File(getUploadDirectory(), historyFilename);
	}
}
