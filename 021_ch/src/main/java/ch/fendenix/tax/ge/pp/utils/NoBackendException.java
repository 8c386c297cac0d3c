/*
 * Exception carrying ErrorCode.NO_BACKEND; the message-only constructor chains to the two-argument
 * one, passing a null cause.
 */
package ch.fendenix.tax.ge.pp.utils;

/**
 * @see ErrorCode#NO_BACKEND
 */
public class NoBackendException extends GenericCodifiedRuntimeException {
	
	private static final long serialVersionUID = 1L;

	public NoBackendException(String msg) {
		this(msg, null);
	}
	
	public NoBackendException(String msg, Throwable cause) {
		super(msg, cause, ErrorCode.NO_BACKEND);
	}

}
