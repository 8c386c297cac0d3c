package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

/**
 * Unsupported document format: we do not support this document format.
 *
 */
public class UnsupportedDocFormatException extends DocumentStoreException {

	/**
	 * The cause holds the error raised by the PDF parser.
	 */
	public UnsupportedDocFormatException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
