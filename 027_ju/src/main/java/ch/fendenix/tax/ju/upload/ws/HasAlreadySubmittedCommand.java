/*
 * Runs the upload service's hasAlreadySubmitted query for a taxpayer number and year. It goes
 * through the UploadWebServiceCommand flow, which hands in the service, token, taxpayer and year,
 * and turns the service's typed fault into an UploadServiceException.
 */
package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadServiceException;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.HasAlreadySubmittedFault;

/**
 * Asks the service whether a declaration of the tax payer for the year was already validated.
 */
class HasAlreadySubmittedCommand extends UploadWebServiceCommand<Boolean> {

    HasAlreadySubmittedCommand(UploadWebServiceClient client) {
        super(client);
    }

    @Override
    protected Boolean runCommand(
            @NonNull UploadService service, String token, NoContribuable numeroContribuable, int year)
            throws UploadServiceException {
        try {
            // Boolean.TRUE.equals treats a null answer as false, so the result is never null.
            return Boolean.TRUE.equals(service.hasAlreadySubmitted(token, numeroContribuable.toString(), year));
        } catch (UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage e) {
            HasAlreadySubmittedFault fault = e.getFaultInfo();
            // The fault info and its error code may each be absent; each missing part is passed as
            // null to the exception built here.
            throw this.faultException("Validation status query failed", e,
                    fault == null || fault.getErrorCode() == null ? null : fault.getErrorCode().value(),
                    fault == null ? null : fault.getErrorDescription());
        }
    }
}
