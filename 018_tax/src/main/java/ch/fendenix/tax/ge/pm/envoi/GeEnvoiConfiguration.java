package ch.fendenix.tax.ge.pm.envoi;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility pattern and definitions.
 */
public final class GeEnvoiConfiguration {

	private static final Logger LOG =
		LoggerFactory.getLogger(GeEnvoiConfiguration.class);

	/**
	 * The default URL we upload our files to.
	 */
	private static final String DEFAULT_UPLOAD_URL =
		"https://ge.ch/afcaelteledeclapm";

	/**
	 * Configuration entry that overrides the URL we upload our files to.
	 */
	private static final String UPLOAD_URL_PROPERTY = "envoi.uploadurl";

	/**
	 * See {@link GeEnvoiConfiguration#CRYPT_DATA_ALGO}.
	 */
	public static final String CRYPT_REMOTE_PUBKEY_ALGO = "RSA";

	/**
	 * Configuration entry that describes the filename the RSA public key used for the asymmetric cryptography.
	 */
	private static final String CRYPT_REMOTE_PUBKEY_FILENAME_PROPERTY = "envoi.crypt.pubkey.filename";

	/**
	 * See {@link GeEnvoiConfiguration#CRYPT_DATA_ALGO_BITS} and
	 * {@link GeEnvoiConfiguration#CRYPT_DATA_ALGO_SPEC}.
	 */
	public static final String CRYPT_DATA_ALGO = "AES";

	/**
	 * Cipher transformation for the data:
	 * <ol>
	 *   <li>Symmetric, AES 128</li>
	 *   <li>ECB</li>
	 *   <li>PKCS#5 Padding</li>
	 * </ol>
	 */
	public static final String CRYPT_DATA_ALGO_SPEC = CRYPT_DATA_ALGO + "/ECB/PKCS5Padding";

	/**
	 * See {@link GeEnvoiConfiguration#CRYPT_DATA_ALGO}. The size of the data-crypt key.
	 */
	public static final int CRYPT_DATA_ALGO_BITS = 128;


	/**
	 * Three substitution items: sanitized name part, declaration time and contribuable number.
	 */
	private static final ThreadLocal<MessageFormat> ARCHIVE_FILENAME_MESSAGEFORMAT =
		new ThreadLocal<MessageFormat>() {
			@Override
			protected MessageFormat initialValue() {
				// MessageFormat is not thread-safe, so each thread keeps its own instance. The
				// pattern order is name part {0}, Date {1} written as yyyyMMdd-HHmmss, and
				// contribuable number {2}. The two formats below follow the same rule.
				return new MessageFormat("decla_{0}_{1,date,yyyyMMdd-HHmmss}_{2}.taxge");
			}
		};

	/**
	 * Three substitution items: sanitized name part, declaration time and contribuable number.
	 */
	private static final ThreadLocal<MessageFormat> ARCHIVED_DECLARATION_FILENAME_MESSAGEFORMAT =
		new ThreadLocal<MessageFormat>() {
			@Override
			protected MessageFormat initialValue() {
				return new MessageFormat("decla_{0}_{1,date,yyyyMMdd-HHmmss}_{2}.pdf");
			}
		};

	/**
	 * Three substitution items: sanitized name part, declaration time and contribuable number.
	 */
	private static final ThreadLocal<MessageFormat> ARCHIVED_XML_BARCODE_MESSAGEFORMAT =
		new ThreadLocal<MessageFormat>() {
			@Override
			protected MessageFormat initialValue() {
				return new MessageFormat("decla_{0}_{1,date,yyyyMMdd-HHmmss}_{2}.xml");
			}
		};

	/**
	 * Value is the name of the sub-directory of the user-home directory the exports will be written to.
	 * If not set, {@link TaxmeConfig#getSaveDir()} is used instead.
	 */
	private static final String EXPORT_DIR_CONFIG_ENTRY = "user.exportdir";

	/**
	 * Upper bound on the sanitized name part. A token that would cross it is dropped whole, so the
	 * result can be shorter.
	 */
	private static final int ARCHIVE_FILENAME_NAME_PART_MAX_SIZE = 15;


	/**
	 * Code-point to ASCII replacement mapping.
	 */
	private static final Map<Integer, String> I18N_TO_ASCII_MAPPING;

	/**
	 * Each table line is exactly one character, " = ", then a quoted run of alphanumerics. Any
	 * other non-comment line, including a blank one, aborts class loading.
	 */
	private static final Pattern I18N_TO_ASCII_PTN =
		Pattern.compile("(.) = \"(\\p{Alnum}*)\"");

	/**
	 * Matches exactly one character. In Java, \p{Alnum} is ASCII-only by default, so an accented
	 * letter with no mapping counts as non-alphanumeric.
	 */
	private static final Pattern ALPHA_NUM_PTN = Pattern.compile("\\p{Alnum}");

	static {

		// The path is relative, so it is resolved in this class's package on the class path.
		final InputStream input =
			GeEnvoiConfiguration.class.getResourceAsStream("i18n-ascii.txt");

		// Failing here fails static initialisation, so every later use of this class fails too.
		if (input == null) {
			throw new MissingResourceException(
				"Cannot find misc-to-ascii character mapping table",
				GeEnvoiConfiguration.class.getName(),
				"i18n-ascii.txt");
		}

		I18N_TO_ASCII_MAPPING = new HashMap<Integer, String>();

		final BufferedReader br = new BufferedReader(
			new InputStreamReader(input, Charset.forName("UTF-8")));

		try {

			for (String line; (line = br.readLine()) != null;) {

				if (line.startsWith("#")) {
					continue;	// Ignore comments
				}

				final Matcher m = I18N_TO_ASCII_PTN.matcher(line);
				if (!m.matches()) {
					throw new IllegalStateException(
						"Cannot parse i18n-ascii mapping: " + line);
				}

				final String srcCodePoint = m.group(1);
				// The map is keyed by code point, so the left-hand side must be a single code
				// point, which may be a surrogate pair.
				if (srcCodePoint.codePointCount(0, srcCodePoint.length()) != 1) {
					throw new IllegalStateException(
						"LHS values must provide exactly one code-point" + line);
				}

				final int cp = srcCodePoint.codePointAt(0);
				// If a code point appears twice, the later line wins.
				I18N_TO_ASCII_MAPPING.put(cp, m.group(2));
			}

		} catch (IOException e) {
			// A read error on a bundled class-path resource is treated as impossible.
			throw new AssertionError(e);
		} finally {
			IOUtils.closeQuietly(br);
		}

		LOG.debug("{} mappings read.", I18N_TO_ASCII_MAPPING.size());
	}

	private static final String NON_ALPHA_NUM_REPLACEMENT = "-";

	public static final URL UPLOAD_WINDOW_URL; // set up in static-ctor

	static {
		String urlText;
		try {
			// A configured value that is malformed does not fall back to the default. It fails
			// class initialisation below.
			urlText = TaxmeConfig.getString(UPLOAD_URL_PROPERTY, DEFAULT_UPLOAD_URL);
		} catch (NullPointerException e) {
			urlText = DEFAULT_UPLOAD_URL; // configuration not available
		}

		URL url;
		try {
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			throw new IllegalStateException("Invalid URL in message property " +
				UPLOAD_URL_PROPERTY + ": " + urlText, e);
		}

		UPLOAD_WINDOW_URL = url;
	}


	private GeEnvoiConfiguration() {
		// intentionally empty
	}

	/**
	 * @param namePart
	 * Part of the name - sanitized before use. Runs of non-Alnum characters will be translated to {@code '-'},
	 * and characters that are mapped to a String (see {@link #I18N_TO_ASCII_MAPPING}) are replaced.
	 * @param datePart
	 * Part of the name
	 * @param noContribuablePart
	 * Part of the name
	 * @return the archive filename
	 */
	public static String getArchiveFilename(String namePart, Date datePart, String noContribuablePart) {

		// sanitizeNamePart only asserts non-null, so nulls are rejected here whether or not
		// assertions are enabled.
		if (namePart == null || datePart == null || noContribuablePart == null) {
			throw new NullPointerException("invalid null argument");
		}

		return ARCHIVE_FILENAME_MESSAGEFORMAT.get().format(
			new Object[] {
				sanitizeNamePart(namePart), datePart, noContribuablePart
			});
	}

	/**
	 * @param namePart
	 * Part of the name - sanitized before use. Runs of non-Alnum characters will be translated to {@code '-'},
	 * and characters that are mapped to a String (see {@link #I18N_TO_ASCII_MAPPING}) are replaced.
	 * @param datePart
	 * Part of the name
	 * @param noContribuablePart
	 * Part of the name
	 * @return the archived declaration filename
	 */
	public static String getArchivedDeclarationFilename(String namePart, Date datePart, String noContribuablePart) {

		if (namePart == null || datePart == null || noContribuablePart == null) {
			throw new NullPointerException("invalid null argument");
		}

		return ARCHIVED_DECLARATION_FILENAME_MESSAGEFORMAT.get().format(
			new Object[] {
				sanitizeNamePart(namePart), datePart, noContribuablePart
			});
	}

	/**
	 * @param namePart
	 * Part of the name - sanitized before use. Runs of non-Alnum characters will be translated to {@code '-'},
	 * and characters that are mapped to a String (see {@link #I18N_TO_ASCII_MAPPING}) are replaced.
	 * @param datePart
	 * Part of the name
	 * @param noContribuablePart
	 * Part of the name
	 * @return the archived xml barcode filename
	 */
	public static String getArchivedXmlBarcodeFilename(String namePart, Date datePart, String noContribuablePart) {

		if (namePart == null || datePart == null || noContribuablePart == null) {
			throw new NullPointerException("invalid null argument");
		}

		return ARCHIVED_XML_BARCODE_MESSAGEFORMAT.get().format(
			new Object[] {
				sanitizeNamePart(namePart), datePart, noContribuablePart
			});
	}

	/**
	 * @param namePart
	 * The name part to be encoded for the filesystem.
	 * @return
	 * The encoded name-part, at most {@link #ARCHIVE_FILENAME_NAME_PART_MAX_SIZE} characters long.
	 */
	@SuppressWarnings("ConstantConditions")
	static String sanitizeNamePart(String namePart) {

		assert namePart != null : "invalid null argument";

		// Example: "Jean  Dupont SA" gives "Jean-Dupont-SA". The two spaces collapse into one '-'.
		// "Entreprise Generale SA" is cut to "Entreprise-Gene", which is 15 characters. Empty
		// input gives an empty part.
		final StringBuilder sb = new StringBuilder(ARCHIVE_FILENAME_NAME_PART_MAX_SIZE);

		boolean nonAlphaNumReplacement = false;
		// Steps by code point, so a surrogate pair is looked up and kept as one unit.
		for (int i = 0, cp; i < namePart.length(); i += Character.charCount(cp)) {

			cp = namePart.codePointAt(i);

			String token;
			final String replacement = I18N_TO_ASCII_MAPPING.get(cp);

			if (replacement != null) {
				assert ALPHA_NUM_PTN.matcher(replacement).matches() : "non-alpha num replacement";
				// A mapped replacement ends any run of non-alphanumerics, so a later one yields
				// '-' again.
				nonAlphaNumReplacement = false;
				token = replacement;

			} else {
				// No mapping: keep alpha-num characters, collapse others into one replacement

				final String tokenCandidate = new String(Character.toChars(cp));
				if (!ALPHA_NUM_PTN.matcher(tokenCandidate).matches()) {
					if (!nonAlphaNumReplacement) {
						token = NON_ALPHA_NUM_REPLACEMENT;
						nonAlphaNumReplacement = true;
					} else {
						token = null; // no "---"
					}

				} else {
					nonAlphaNumReplacement = false;
					token = tokenCandidate;
				}

			}

			if (token != null) {
				// Tokens are appended whole or not at all, and the loop stops at the first one
				// that does not fit.
				if (sb.length() + token.length() > ARCHIVE_FILENAME_NAME_PART_MAX_SIZE) {
					break; // Don't break code-point sequences
				}

				sb.append(token);
				assert sb.length() <= ARCHIVE_FILENAME_NAME_PART_MAX_SIZE;
				// Stops as soon as the limit is reached, leaving the rest of the input unread.
				if (sb.length() >= ARCHIVE_FILENAME_NAME_PART_MAX_SIZE) {
					break;
				}
			}
		}

		final String result = sb.toString();
		LOG.debug("Translated '{}' to '{}'", namePart, result);
		return result;
	}

	/**
	 * @return the upload URL
	 */
	public static URL getUploadWindowUrl() {
		return UPLOAD_WINDOW_URL;
	}

	/**
	 * @return the directory where export files are to be put to.
	 */
	public static File getExportDir() {

		final String dir = TaxmeConfig.getString(EXPORT_DIR_CONFIG_ENTRY);
		// Unset or empty falls back to the save directory. Otherwise the value is resolved under
		// the user home.
		if (dir == null || "".equals(dir)) {
			return TaxmeConfig.getSaveDir();
		}

		final File exportDir = new File(TaxmeConfig.getUserHome(), dir);
		// Creates any missing directories on each call. The result of mkdirs is not checked.
		exportDir.mkdirs();
		return exportDir;
	}

	/**
	 * @return the remote's public encryption key file
	 */
	public static File getEncryptionPubkeyFile() {

		final String filename = TaxmeConfig.getString(CRYPT_REMOTE_PUBKEY_FILENAME_PROPERTY);
		if (filename == null || "".equals(filename)) {
			// There is no default, so a missing entry is a configuration error rather than
			// something to fall back from.
			throw new IllegalStateException("Developer error: config entry " + CRYPT_REMOTE_PUBKEY_FILENAME_PROPERTY +
				" not set up correctly");
		}

		// A relative filename resolves against the process working directory.
		return new File(filename);
	}

}
