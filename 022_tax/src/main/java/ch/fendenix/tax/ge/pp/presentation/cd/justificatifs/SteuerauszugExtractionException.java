/*
 * Signals that a Steuerauszug JSON could not be extracted, with or without the underlying cause,
 * within the document store exception family.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

/**
 * The Steuerauszug JSON cannot be extracted.
 * 
 */
public class SteuerauszugExtractionException extends DocumentStoreException {
	
	public SteuerauszugExtractionException(String msg, Throwable cause) {
		super(msg, cause);
	}
	public SteuerauszugExtractionException(String msg) {
		super(msg);
	}
	
}
