package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

/**
 * Exception signalling that a tax file is corrupted.
 *
 */
@javax.ejb.ApplicationException(rollback = true)
public class TaxFileCorruptedException extends RuntimeException
                                       implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor class
	 *
	 * @param cause the cause
	 */
	public TaxFileCorruptedException(final Throwable cause) {
		// Unchecked and rolling back; the message is derived from the cause.
		super(cause);
	}
}
