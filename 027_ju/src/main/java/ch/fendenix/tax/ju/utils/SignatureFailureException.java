/*
 * Unchecked exception always coded SIGNATURE, with an empty parameter array and an optional cause.
 */
package ch.fendenix.tax.ju.utils;

public class SignatureFailureException extends GenericCodifiedRuntimeException {

	private static final long serialVersionUID = 1L;

	public SignatureFailureException(String msg) {
		this(msg, null);
	}

	public SignatureFailureException(String msg, Throwable cause) {
		super(msg, cause, ErrorCode.SIGNATURE);
	}

}
