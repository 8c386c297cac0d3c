package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

/**
 * The maximum document count has been exceeded.
 * 
 */
public class MaxDocCountExceededException extends DocumentStoreException {
	
	/**
	 * The message carries the current count and the limit.
	 */
	public MaxDocCountExceededException(String msg) {
		super(msg);
	}
	
}
