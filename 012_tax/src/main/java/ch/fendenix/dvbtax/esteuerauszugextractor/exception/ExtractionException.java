package ch.fendenix.dvbtax.esteuerauszugextractor.exception;

/**
 * An e-tax statement could not be imported; the message is the name of the error code.
 */
public class ExtractionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExtractionException(ErrorCode errorCode, Throwable cause) {
		// Renaming an ErrorCode constant changes the message; a null code throws
		// NullPointerException.
		super(errorCode.name(), cause);
	}

}
