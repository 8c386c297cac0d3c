package ch.fendenix.tax.ge.pp.utils;

/**
 * Exception carrying an {@link ErrorCode} and the parameters of its message.
 */
public interface CodifiedException {
	/**
	 * The implementations in this package fall back to GENERIC, so they never return null.
	 */
	ErrorCode getCode();

	/**
	 * arguments to be formatted into the message.
	 */
	Object[] getParams();
}
