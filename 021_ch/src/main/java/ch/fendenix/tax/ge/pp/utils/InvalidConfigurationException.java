/*
 * Exception carrying ErrorCode.CONFIGURATION; the message-only constructor chains to the
 * two-argument one with a null cause.
 */
package ch.fendenix.tax.ge.pp.utils;

public class InvalidConfigurationException extends GenericCodifiedRuntimeException {

	private static final long serialVersionUID = 1L;
	
	public InvalidConfigurationException(String msg) {
		this(msg, null);
	}
	
	public InvalidConfigurationException(String msg, Throwable cause) {
		super(msg, cause, ErrorCode.CONFIGURATION);
	}

}
