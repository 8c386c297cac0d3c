/*
 * Exception carrying ErrorCode.INTERNAL; the message-only constructor delegates with a null cause.
 */
package ch.fendenix.tax.ge.pp.utils;

public class InternalFailureException extends GenericCodifiedRuntimeException {
	
	private static final long serialVersionUID = 1L;

	public InternalFailureException(String msg) {
		this(msg, null);
	}
	
	public InternalFailureException(String msg, Throwable cause) {
		super(msg, cause, ErrorCode.INTERNAL);
	}

}
