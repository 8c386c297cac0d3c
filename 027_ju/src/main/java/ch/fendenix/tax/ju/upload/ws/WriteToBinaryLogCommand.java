/*
 * Sends a byte array to the service's binary log under a source label and the correlation ID, as
 * one UploadWebServiceCommand whose execute provides the token and one retry with a new token. The
 * tax payer and year that execute passes in are not part of this call.
 */
package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadServiceException;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage;

import java.util.UUID;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.datacontract.schemas._2004._07.acju_juratax.WriteToBinaryLogFault;

/**
 * Sends an error report (ZIP of logs) to the service, filed under the correlation ID of the
 * failed upload.
 */
class WriteToBinaryLogCommand extends UploadWebServiceCommand<Void> {

    /**
     * The caller's array is stored as it is, so changes made to it before execute runs change what
     * is sent.
     */
    private final byte[] contents;

    private final String source;

    private final UUID correlationId;


    WriteToBinaryLogCommand(UploadWebServiceClient client, byte[] contents, String source, UUID correlationId) {
        super(client);
        // Assertions run only when enabled in the JVM; without them a null argument is stored and
        // reaches the service call.
        assert contents != null && source != null && correlationId != null;
        this.contents = contents;
        this.source = source;
        this.correlationId = correlationId;
    }

    @Override
    protected Void runCommand(
            @NonNull UploadService service, String token, NoContribuable numeroContribuable, int year)
            throws UploadServiceException {
        try {
            // The correlation ID goes as the standard hyphenated UUID string; null is returned
            // because the result type is Void.
            service.writeToBinaryLog(token, source, correlationId.toString(), contents);
            return null;
        } catch (UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage e) {
            WriteToBinaryLogFault fault = e.getFaultInfo();
            // A fault with a missing error code gives a plain UploadServiceException carrying only
            // the prefix, while a BadOrExpiredToken code gives the exception execute catches to
            // retry.
            throw this.faultException("Sending the error report failed", e,
                    fault == null || fault.getErrorCode() == null ? null : fault.getErrorCode().value(),
                    fault == null ? null : fault.getErrorDescription());
        }
    }
}
