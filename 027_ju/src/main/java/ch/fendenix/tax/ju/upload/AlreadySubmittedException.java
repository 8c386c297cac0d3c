/*
 * Upload service exception passing message, cause and error code to its parent.
 */
package ch.fendenix.tax.ju.upload;

public class AlreadySubmittedException extends UploadServiceException {

	public AlreadySubmittedException(String msg, Throwable cause, String errorCode) {
		super(msg, cause, errorCode);
	}

}
