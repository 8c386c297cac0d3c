/*
 * Pairs each error with a numeric code string and a label key, and formats messages as "[code] -
 * translated label". Codes are grouped by leading digit: 2xxx portal interfacing, 3xxx
 * authentication, 4xxx backend, 5xxx environment, 9xxx internal, and 0000 for generic. Translation
 * goes through SharedUtils, and a translation failure surfaces as an unchecked
 * InternalFailureException.
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;

import java.text.MessageFormat;

/**
 * Error codes with their message label keys (label not translated).
 */
public enum ErrorCode {

	GENERIC("0000", "label.error.generic"), //

	//
	// PORTAL_INTERFACING
	//

	PORTAL_INTERFACING("2000", "label.error.portal"), //
	MISSING_OR_INVALID_PARAMETER("2001", "label.error.portal.param"), //
	DATA_MISMATCH("2002", "label.error.portal.mismatch"), //
	UNEXISTING_CASE("2003", "label.error.portal.nosuchcase"),
	CASE_ALREADY_EXISTS("2005", "label.error.portal.caseexist"),

	//
	// AUTHENTICATION
	//

	AUTHENTICATION("3000", "label.error.auth"), //
	AUTHENTICATION_REQUIRED("3001", "label.error.auth.required"), //
	EXPIRED_VIEW("3002", "label.error.auth.expired"), //
	CONCURRENT_ACCESS("3003", "label.error.auth.concurrentaccess"), //

	//
	// BACKEND
	//

	BACKEND("4000", "label.error.backend"), //
	NO_BACKEND("4001", "label.error.backend.nobackend"), //
	BACKEND_LOGIN("4002", "label.error.backend.login"), //
	BACKEND_SUBMISSION("4003", "label.error.backend.release"), //
	BACKEND_MISC("4004", "label.error.backend.misc"), //

	//
	// ENVIRONMENT
	//

	ENVIRONMENT("5000", "label.error.env"), //
	DATABASE("5001", "label.error.env.database"), //
	CONFIGURATION("5003", "label.error.env.configuration"), //

	//
	// INTERNAL
	//

	INTERNAL("9000", "label.error.internal");

	private static final String FORMAT_STRING = "[{0}] - {1}";

	private final String code;
	private final String labelKey;

	private ErrorCode(final String code, final String labelKey) {
		// This is only checked when assertions are enabled; with them off, a null code or key is
		// stored as is.
		assert code != null && labelKey != null;

		this.code = code;
		this.labelKey = labelKey;
	}

	public String code() {
		return this.code;
	}

	public String labelKey() {
		return this.labelKey;
	}

	public String format(final Object... arguments) {
		try {
			final String msg = SharedUtils.translate(this.labelKey, arguments);
			// MessageFormat puts the code in {0} and the translated text in {1}, so DATABASE
			// yields "[5001] - " followed by its translated label.
			return MessageFormat.format(FORMAT_STRING, this.code, msg);
		} catch (LocalizationHelper.LocalizationHelperException e) {
			throw new InternalFailureException("Failed to translate message string", e);
		}
	}
}
