/*
 * Lists the error codes, each pairing a four-digit code with a message label key, grouped by
 * thousands: 2xxx portal, 3xxx authentication, 4xxx backend, 5xxx environment, 6xxx request and
 * 9xxx internal. format translates the label with the given arguments and puts the code in front.
 * The exception classes call it to build their messages.
 */
package ch.fendenix.tax.be.np.util;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;

import java.text.MessageFormat;
import java.util.Locale;

public enum ErrorCode {

	/** General (unspecified error) */
	GENERIC("0000", "label.error.generic"),

	/** Portal Interfacing Errors */
	PORTAL_INTERFACING("2000", "label.error.portal"),
	MISSING_OR_INVALID_PARAMETER("2001", "label.error.portal.param"),
	DATA_MISMATCH("2002", "label.error.portal.mismatch"),
	UNEXISTING_CASE("2003", "label.error.portal.nosuchcase"),
	CASE_ALREADY_EXISTS("2005", "label.error.portal.caseexist"),
	
	/** Authentication Errors */
	AUTHENTICATION("3000", "label.error.auth"),
	AUTHENTICATION_REQUIRED("3001", "label.error.auth.required"),
	EXPIRED_VIEW("3002", "label.error.auth.expired"),
	CONCURRENT_ACCESS("3003", "label.error.auth.concurrentaccess"),
	
	/** Backend Connection Errors */
	BACKEND("4000", "label.error.backend"),
	NO_BACKEND("4001", "label.error.backend.nobackend"),
	BACKEND_LOGIN("4002", "label.error.backend.login"),
	BACKEND_SUBMISSION("4003", "label.error.backend.release"),
	BACKEND_MISC("4004", "label.error.backend.misc"),	// Fehler am Backend, der nicht Login in das Backend oder einen direkten Aufruf des Backends betrifft
	
	/** Environment Errors */
	ENVIRONMENT("5000", "label.error.env"),
	DATABASE("5001", "label.error.env.database"),
	CONFIGURATION("5003", "label.error.env.configuration"),
	
	/** Request Errors */
	SESSION_DEPRECATED("6000", "label.error.session.deprecated"),
	
	/** Internal Failure */
	INTERNAL("9000", "label.error.internal");

	/**
	 * Gives results such as "[2001] - " followed by the translated text.
	 */
	private static final String FORMAT_STRING = "[{0}] - {1}";
	private final String code;
	private final String labelKey;
	/**
	 * All constants share one helper fixed to German, so messages are German whatever the caller's
	 * locale.
	 */
	private static final LocalizationHelper LOC_HELPER = LocalizationHelper.newInstance(Locale.GERMAN);

	private ErrorCode(final String _code, final String _labelKey) {
		// This check runs only when assertions are enabled.
		assert (_code != null && _labelKey != null);
		this.code = _code;
		this.labelKey = _labelKey;
	}

	public String code() {
		return this.code;
	}

	public String labelKey() {
		return this.labelKey;
	}

	public String format(final Object... _arguments) {
		try {
			final String msg = LOC_HELPER.translate(this.labelKey, _arguments);
			return MessageFormat.format(FORMAT_STRING, this.code, msg);
		} catch (final LocalizationHelper.LocalizationHelperException e) {
			// A missing or failing translation turns into an unchecked exception carrying the
			// INTERNAL code, so callers of format need not handle a checked exception.
			throw new InternalFailureException("Failed to translate message string", e);
		}
	}
}
