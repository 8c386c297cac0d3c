/*
 * Lists error categories, each with a four-digit code and a message label key. format translates
 * the label with the given arguments and puts the code in front. The codes are grouped by leading
 * digit: 0 for generic, 3 for authentication, 5 for environment and 9 for internal.
 */
package ch.fendenix.tax.ju.utils;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.ju.JuUtil;

import java.text.MessageFormat;

public enum ErrorCode {
	GENERIC("0000", "label.error.generic"),

	AUTHENTICATION("3000", "label.error.auth"),
	AUTHENTICATION_REQUIRED("3001", "label.error.auth.required"),
	EXPIRED_VIEW("3002", "label.error.auth.expired"),
	CONCURRENT_ACCESS("3003", "label.error.auth.concurrentaccess"),

	ENVIRONMENT("5000", "label.error.env"),
	DATABASE("5001", "label.error.env.database"),
	CONFIGURATION("5003", "label.error.env.configuration"),
	SIGNATURE("5004", "label.error.signature"),
	WRONG_MOBILE_NUMBER("5005", "label.error.wrong.mobile.number"),

	INTERNAL("9000", "label.error.internal");

	private static final String FORMAT_STRING = "[{0}] - {1}";

	private final String code;
	private final String labelKey;

	private ErrorCode(String code, String labelKey) {
		// This check runs only when assertions are enabled; otherwise null values are stored
		// unchecked.
		assert code != null && labelKey != null;
		this.code = code;
		this.labelKey = labelKey;
	}

	public String code() {
		return code;
	}

	public String labelKey() {
		return labelKey;
	}

	/**
	 * For example, INTERNAL.format() gives "[9000] - " followed by the translated
	 * label.error.internal text. If translation fails, an InternalFailureException, itself coded
	 * INTERNAL, is thrown instead.
	 */
	public String format(Object... arguments) {
		try {
			String msg = JuUtil.translate(labelKey, arguments);
			return MessageFormat.format(FORMAT_STRING, code, msg);
		} catch (LocalizationHelper.LocalizationHelperException e) {
			throw new InternalFailureException("Failed to translate message string", e);
		}
	}

}
