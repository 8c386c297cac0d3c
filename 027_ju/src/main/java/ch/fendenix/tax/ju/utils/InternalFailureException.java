/*
 * Unchecked exception always coded INTERNAL, with an empty parameter array. ErrorCode.format
 * throws it when translation fails.
 */
package ch.fendenix.tax.ju.utils;

public class InternalFailureException extends GenericCodifiedRuntimeException {

	private static final long serialVersionUID = 1L;

	public InternalFailureException(String msg) {
		this(msg, null);
	}

	public InternalFailureException(String msg, Throwable cause) {
		super(msg, cause, ErrorCode.INTERNAL);
	}

}
