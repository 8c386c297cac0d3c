package ch.fendenix.tax.ju.upload;

/**
 * Upload service error signalling an unknown tax payer.
 */
public class UnknownTaxPayerException extends UploadServiceException {

	private static final long serialVersionUID = 1L;

	/**
	 * The error code is passed on unchanged to the parent upload service exception.
	 */
	public UnknownTaxPayerException(String msg, Throwable cause, String errorCode) {
		super(msg, cause, errorCode);
	}
}
