/*
 * Enumerates the application's error codes, each pairing a four-digit code string with a
 * localization label key, grouped by leading digit. format translates the key through one shared
 * static German helper and puts the code in front, so callers get one display string. A failed
 * translation surfaces as InternalFailureException.
 */
package ch.fendenix.tax.be.np.util;

import ch.fendenix.tax.common.presentation.common.util.LocalizationHelperImpl;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;

import java.text.MessageFormat;
import java.util.Locale;

public enum ErrorCode {

	///////////////////////////////////////////////////////////////////////////////////////
	/*
	 * General failures
	 */
	GENERIC("0000", "label.error.generic"),

	///////////////////////////////////////////////////////////////////////////////////////
	/*
	 * Data interfacing failures.
	 */
	PORTAL_INTERFACING("2000", "label.error.portal"),
	MISSING_OR_INVALID_PARAMETER("2001", "label.error.portal.param"),
	DATA_MISMATCH("2002", "label.error.portal.mismatch"),
	UNEXISTING_CASE("2003", "label.error.portal.nosuchcase"),
	CASE_ALREADY_EXISTS("2005", "label.error.portal.caseexist"),

	///////////////////////////////////////////////////////////////////////////////////////
	/*
	 * Authentication failure
	 */

	AUTHENTICATION("3000", "label.error.auth"),
	AUTHENTICATION_REQUIRED("3001", "label.error.auth.required"),
	EXPIRED_VIEW("3002", "label.error.auth.expired"),
	CONCURRENT_ACCESS("3003", "label.error.auth.concurrentaccess"),

	///////////////////////////////////////////////////////////////////////////////////////
	/*
	 * Backend failures
	 */
	BACKEND("4000", "label.error.backend"),
	NO_BACKEND("4001", "label.error.backend.nobackend"),
	BACKEND_LOGIN("4002", "label.error.backend.login"),
	BACKEND_SUBMISSION("4003", "label.error.backend.release"),
	BACKEND_MISC("4004", "label.error.backend.misc"),

	///////////////////////////////////////////////////////////////////////////////////////
	/*
	 * Environment failures
	 */
	ENVIRONMENT("5000", "label.error.env"),
	DATABASE("5001", "label.error.env.database"),
	CONFIGURATION("5003", "label.error.env.configuration"),

	///////////////////////////////////////////////////////////////////////////////////////
	/*
	 * Internal code logic failures
	 */
	INTERNAL("9000", "label.error.internal");

	/**
	 * For code 2003, format returns "[2003] - " followed by the translated text of
	 * label.error.portal.nosuchcase.
	 */
	private static final String FORMAT_STRING = "[{0}] - {1}";

	/**
	 * Created once when the enum class loads, with a fixed German locale and null as the second
	 * argument; every constant shares this instance.
	 */
	private static final LocalizationHelper LOC_HELPER = new LocalizationHelperImpl(Locale.GERMAN, null);

	private final String code;
	private final String labelKey;

	private ErrorCode(String code, String labelKey) {
		// This check runs only when the JVM has assertions enabled with -ea.
		assert (code != null && labelKey != null);

		this.code = code;
		this.labelKey = labelKey;
	}

	public String code() {
		return this.code;
	}

	public String labelKey() {
		return this.labelKey;
	}

	public String format(Object... arguments) {
		try {
			// The caller's arguments go only into this translation. The translated text is then
			// passed to MessageFormat as an argument, not as the pattern, so braces or quotes in
			// it are inserted literally.
			String msg = LOC_HELPER.translate(labelKey, arguments);
			return MessageFormat.format(FORMAT_STRING, code, msg);

		} catch (LocalizationHelper.LocalizationHelperException e) {
			throw new InternalFailureException("Failed to translate message string", e);
		}
	}
}
