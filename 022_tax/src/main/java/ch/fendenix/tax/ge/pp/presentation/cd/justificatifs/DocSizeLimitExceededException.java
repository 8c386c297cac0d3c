package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

/**
 * Max size of a document has been exceeded.
 * 
 */
public class DocSizeLimitExceededException extends DocumentStoreException {
	
	/**
	 * The message carries the measured size and the limit, both in bytes.
	 */
	public DocSizeLimitExceededException(String msg) {
		super(msg);
	}
	
}
