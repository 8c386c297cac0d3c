package ch.fendenix.tax.ju.upload.cd;

/**
 * Exception thrown when an upload fails and the user cannot recover from the failure.
 *
 */
public class FatalUploadException extends UploadException {
	/**
	 * Marks a failure that leaves the user no way to recover, as opposed to other
	 * UploadExceptions.
	 */
	private static final long serialVersionUID = 1L;

	public FatalUploadException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
