/*
 * Unchecked exception always coded WRONG_MOBILE_NUMBER, with an empty parameter array and an
 * optional cause.
 */
package ch.fendenix.tax.ju.utils;

public class WrongMobilePhoneFailureException extends GenericCodifiedRuntimeException {

	private static final long serialVersionUID = 1L;

	public WrongMobilePhoneFailureException(String msg) {
		this(msg, null);
	}

	public WrongMobilePhoneFailureException(String msg, Throwable cause) {
		super(msg, cause, ErrorCode.WRONG_MOBILE_NUMBER);
	}

}
