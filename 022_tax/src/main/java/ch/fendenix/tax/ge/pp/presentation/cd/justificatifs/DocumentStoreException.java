package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

/**
 * An exception occurred during access to the document store.
 * 
 */
public class DocumentStoreException extends RuntimeException {
	
	/**
	 * Used by subclasses that carry no message, such as the duplicate check.
	 */
	public DocumentStoreException() {
	}
	
	public DocumentStoreException(String msg) {
		super(msg);
	}
	
	/**
	 * Keeps the underlying cause for logging.
	 */
	public DocumentStoreException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
