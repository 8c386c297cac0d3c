/*
 * Uploads one archive to the tax upload service and returns the transaction GUID the service
 * assigns. The archive is read fully into an UploadPackage through a stream that checks before
 * each read whether the client is still active; if it is not, the stream sets the interrupted flag
 * and aborts the read. The package, the archive digest, the code DI and the token go to the MTOM
 * upload call, which returns the GUID through a Holder. Service faults map to
 * UploadServiceException, BadOrExpiredTokenException or AlreadySubmittedException; a runtime
 * failure rooted in an aborted read becomes InterruptedException, and an unparsable GUID becomes
 * UploadServiceException.
 */
package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.AlreadySubmittedException;
import ch.fendenix.tax.ju.upload.UploadDataSource;
import ch.fendenix.tax.ju.upload.UploadServiceException;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.xml.bind.JAXBElement;
import javax.xml.ws.Holder;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.ProxyInputStream;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.datacontract.schemas._2004._07.acju_juratax.UploadTaxFault;
import org.datacontract.schemas._2004._07.acju_juratax.UploadTaxStatusCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UploadCommand extends UploadWebServiceCommand<UUID> {

    private static final Logger LOG = LoggerFactory.getLogger(UploadCommand.class);

    private final UploadDataSource archive;

    private final String codeDI;

    /**
     * Set only by the read check; volatile so the write is visible to the catch block that reads
     * it, even across threads.
     */
    private volatile boolean interrupted;


    /**
     * Only an assert checks that archive is non-null; codeDI is passed to the service unchanged,
     * null included.
     */
    UploadCommand(UploadWebServiceClient client, UploadDataSource archive, String codeDI) {
        super(client);
        assert archive != null;
        this.archive = archive;
        this.codeDI = codeDI;
    }

    @Override
    protected UUID runCommand(
            @NonNull UploadService service, String token, NoContribuable numeroContribuable, int year)
            throws UploadServiceException, IOException, InterruptedException {

        String uuidStr;
        try {
            this.checkForInterrupt();

            UploadPackage p = new UploadPackage();

            // Wrap the data source to perform an interrupt check before each stream read, so that reading
            // stops once the client has aborted the command.
            DataHandler dataHandler = new DataHandler(archive) {

                @Override
                public InputStream getInputStream() throws IOException {

                    return new ProxyInputStream(super.getInputStream()) {
                        @Override
                        protected void beforeRead(int n) throws IOException {
                            // Cancellation is detected by polling the client's active flag before
                            // each read, not by thread interruption.
                            if (! UploadCommand.this.getClient().active) {
                                UploadCommand.this.interrupted = true;
                                throw new InterruptedIOException("Operation cancelled");
                            }
                        }
                    };
                }
            };

            // The whole archive is buffered in memory here, so the cancellation check runs only
            // during this copy and not during transmission.
            p.setData(IOUtils.toByteArray(dataHandler.getInputStream()));

            Holder<String> uuidStrHolder = new Holder<>();

            // Transmit package via the MTOM upload call
            service.uploadTaxWithMTOM(p, archive.getDigest(), codeDI, token, uuidStrHolder);

            uuidStr = uuidStrHolder.value;
        } catch (UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage e) {
            StringBuilder sb = new StringBuilder("Upload failed");
            this.appendParams(numeroContribuable, year, sb);

            String errorCode = null;
            UploadTaxFault fault = e.getFaultInfo();
            if (fault == null) {
                sb.append(": no fault element found");
            } else {
                UploadTaxStatusCode code = fault.getErrorCode();
                errorCode = code.value();

                JAXBElement<String> description = fault.getErrorDescription();
                if (description != null) {
                    sb.append(": ").append(errorCode).append(" - ").append(description.getValue());
                }

                // The token and already-submitted codes get dedicated exception types; any other
                // code, or a missing fault element, falls through to the generic exception.
                if (code == UploadTaxStatusCode.BAD_OR_EXPIRED_TOKEN) {
                    throw new BadOrExpiredTokenException(sb.toString(), e);
                }
                if (code == UploadTaxStatusCode.ALREADY_SUBMITTED) {
                    throw new AlreadySubmittedException(sb.toString(), e, UploadTaxStatusCode.ALREADY_SUBMITTED.value());
                }
            }
            throw new UploadServiceException(sb.toString(), e, errorCode);
        } catch (RuntimeException e) {
            // The root cause is checked because the read failure may arrive wrapped. The flag must
            // also be set, so that an InterruptedIOException from any other source is still
            // reported as a service failure.
            Throwable root = ExceptionUtils.getRootCause(e);
            if (root instanceof InterruptedIOException && interrupted) {
                LOG.debug("Transfer interrupted", e);

                StringBuilder sb = new StringBuilder("Interrupted during transfer");
                this.appendParams(numeroContribuable, year, sb);
                throw new InterruptedException(sb.toString());
            } else {
                StringBuilder sb = new StringBuilder("Web service upload call failed.");
                this.appendParams(numeroContribuable, year, sb);
                throw new UploadServiceException(sb.toString(), e);
            }
        }

        UUID guid;
        try {
            // A malformed GUID string is reported as a service failure that includes the raw
            // value.
            guid = UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            throw new UploadServiceException("Failed to parse received GUID as an UUID: " +  uuidStr, e);
        }

        LOG.info("[{}] [{}] Upload successful, transaction ID: {}", year, numeroContribuable, guid);

        return guid;
    }

    /**
     * Appends " (TaxPayerNumber: N, year: Y)" to the given builder and returns that same builder.
     */
    private StringBuilder appendParams(NoContribuable numeroContribuable, int year, StringBuilder sb) {

        sb.append(" (")
                .append("TaxPayerNumber: ").append(numeroContribuable)
                .append(", ")
                .append("year: ").append(year)
                .append(")");

        return sb;
    }
}
