/*
 * Checked exception wrapping a cause; Throwable sets its message from cause.toString() when the
 * cause is non-null.
 */
package ch.fendenix.tax.common.integration.util.failure;

/**
 * Technical exception for ICTax access.
 *
 */
public class ICTaxTechnicalException extends Exception {

	private static final long serialVersionUID = 1L;

	public ICTaxTechnicalException(Throwable t){
		super(t);
	}
	
}
