/*
 * Runs the service's Code DI check as one UploadWebServiceCommand, so execute supplies the session
 * token, tax payer and year and repeats the call once with a new token if the first is rejected.
 */
package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadServiceException;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ValidateWithCodeDIFault;

/**
 * Asks the service whether the Code DI is the one issued to the tax payer for the year.
 */
class ValidateWithCodeDICommand extends UploadWebServiceCommand<Boolean> {

    private final String codeDI;


    ValidateWithCodeDICommand(UploadWebServiceClient client, String codeDI) {
        super(client);
        assert codeDI != null;
        this.codeDI = codeDI;
    }

    @Override
    protected Boolean runCommand(
            @NonNull UploadService service, String token, NoContribuable numeroContribuable, int year)
            throws UploadServiceException {
        try {
            // Boolean.TRUE.equals turns a null reply into false rather than failing on unboxing,
            // so only an explicit true from the service counts as a match.
            return Boolean.TRUE.equals(service.validateWithCodeDI(token, numeroContribuable.toString(), year, codeDI));
        } catch (UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage e) {
            ValidateWithCodeDIFault fault = e.getFaultInfo();
            // With no fault info or no error code the error code is null, and the message is the
            // bare prefix; a BadOrExpiredToken code yields a BadOrExpiredTokenException, which
            // execute catches to retry with a renewed token.
            throw this.faultException("Code DI validation failed", e,
                    fault == null || fault.getErrorCode() == null ? null : fault.getErrorCode().value(),
                    fault == null ? null : fault.getErrorDescription());
        }
    }
}
