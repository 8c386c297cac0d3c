/*
 * Unchecked base for the document store's errors: count, size, duplicate and format failures
 * subclass it.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

public class DocumentStoreException extends RuntimeException {

	public DocumentStoreException() {
	}

	public DocumentStoreException(String msg) {
		super(msg);
	}

	public DocumentStoreException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
