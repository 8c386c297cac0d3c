/*
 * Checked exception for XML conversion failures, carrying a message, an underlying cause, or both.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

public class XmlConversionException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlConversionException(final String message, final Throwable nestedException) {
		super(message, nestedException);
	}

	/**
	 * With only a cause, the message becomes the cause's toString (or null if the cause is null).
	 */
	public XmlConversionException(Throwable nestedException) {
		super(nestedException);
	}

	public XmlConversionException(final String message) {
		super(message);
	}
}
