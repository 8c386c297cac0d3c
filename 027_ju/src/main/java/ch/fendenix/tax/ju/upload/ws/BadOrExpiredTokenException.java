/*
 * Signals that the upload service rejected the token as bad or expired, handing that status code's
 * value to the superclass as its error code.
 */
package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.ju.upload.UploadServiceException;

import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ValidateWithCodeDIStatusCode;

class BadOrExpiredTokenException extends UploadServiceException {

    private static final long serialVersionUID = 1L;

    BadOrExpiredTokenException(String msg, Exception cause) {
        super(msg, cause, ValidateWithCodeDIStatusCode.BAD_OR_EXPIRED_TOKEN.value());
    }
}
