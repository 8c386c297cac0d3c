/*
 * Holds constants shared by the upload tasks: the digest algorithm for the archive checksum, entry
 * names and extensions inside the zip, directory and history configuration keys with their
 * defaults, the keys listed for the info file, and the time zone and locale. Its static
 * initialiser resolves the time zone once, and UploadType ties each upload mode to a validation
 * code and a barcode value.
 */
package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.ju.engine.util.PKey;

import java.io.Serializable;
import java.time.ZoneId;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UploadConfiguration {

	private static final Logger LOG = LoggerFactory.getLogger(UploadConfiguration.class);

	/**
	 * Constant parameters
	 */
	public static final String DIGEST_ALGORITHM = "SHA-256"; //$NON-NLS-1$

	/**
	 * Profile id parameters in info file
	 */
	public static PKey APPLICATION_PROFILE_PKEY = PKey.parse("0000;2003-01;N"); //$NON-NLS-1$

    public static PKey OS_IDENTIFIER_PKEY = PKey.parse("0000;2004-01;N"); //$NON-NLS-1$

	public static PKey JVM_IDENTIFIER_PKEY = PKey.parse("0000;2005-01;N"); //$NON-NLS-1$

	public static PKey UPLOAD_TYPE_PKEY = PKey.parse("0000;2000-01;N"); //$NON-NLS-1$

	/*
	 * File name and extension inside zip
	 */
	public static final String TAX_FNAME_EXT = ".tax"; //$NON-NLS-1$

	/**
	 * Used both for the barcode entry name in the archive and for the name of the zipped barcode
	 * inside the PDF property.
	 */
	public static final String XML_FNAME_EXT = ".xml"; //$NON-NLS-1$

	public static final String PDF_FNAME_EXT = ".pdf";

	/**
	 * A fixed entry name for the supporting-documents summary, not prefixed with the taxpayer
	 * number like the other entries.
	 */
	public static final String JUSTIFICATIFS_FNAME = "PJListRequest.pdf";

	public static final String INFO_FNAME = "info.json"; //$NON-NLS-1$

	/*
	 * Upload directory default value and configuration key
	 */
	public static final String DEFAULT_UPLOAD_DIRPATH = "televersement"; //$NON-NLS-1$
	public static final String UPLOAD_DIRNAME_CONFIG_KEY = "upload.dir"; //$NON-NLS-1$

	/*
	 * History of uploads
	 */
	public static final String DEFAULT_HISTORY_FILEPATH = "history.dat"; //$NON-NLS-1$
	public static final String HISTORY_FILEPATH_CONFIG_KEY = "upload.history"; //$NON-NLS-1$

	/*
	 * Some localisation utilities.
	 */
	private static final String TIMEZONE_ID = "Europe/Zurich";
	public static final ZoneId TIMEZONE;
	public static final Locale LOCALE;

	static {
		// Resolved through a local so that the final TIMEZONE is assigned exactly once, whichever
		// branch runs.
		ZoneId timezone;
		try {
			timezone = ZoneId.of(TIMEZONE_ID);
		} catch (IllegalArgumentException e) {
			timezone = ZoneId.systemDefault();
			LOG.warn("Timezone not found: {}, fallback to default: {}", TIMEZONE_ID, timezone); //$NON-NLS-1$
		}

		TIMEZONE = timezone;
		// French language with Switzerland as the country.
		LOCALE = new Locale("fr", "ch"); //$NON-NLS-2$
	}

	public enum UploadType implements Serializable {
		/**
		 * PRINT carries validation code -1, unlike the two upload modes; the two generation tasks
		 * pick only WITH_CODE_DI or WITH_SWISSID, depending on the declaration code.
		 */
		WITH_SWISSID(1, 1), WITH_CODE_DI(2, 2), PRINT(-1, 3);

		private final int validationCode;

		private final int barcodeValue;

		UploadType(int validationCode, int barcodeValue) {
			this.validationCode = validationCode;
			this.barcodeValue = barcodeValue;
		}

		public int getValidationCode() {
			return validationCode;
		}

		public int getBarcodeValue() {
			return barcodeValue;
		}
	}
}
