/*
 * Asks the upload service for the status of a set of upload GUIDs and turns the reply into
 * UploadStatusDTO entries for one tax payer and year. GUIDs given at construction are sent as
 * strings, with nulls skipped; if none remain, no call is made and an empty list is returned. The
 * asynchronous reply is resolved through processAsyncCall, and service faults become
 * UploadServiceException, or BadOrExpiredTokenException for a rejected token. Each returned entry
 * is checked against the expected tax payer number and year, its GUID and date are parsed, and its
 * status codes must reduce to exactly one validation status; an entry failing any check is logged
 * and dropped.
 */
package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadServiceException;
import ch.fendenix.tax.ju.upload.UploadStatusDTO;
import ch.fendenix.tax.ju.upload.UploadValidationStatus;
import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatusResponse;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.Response;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.datacontract.schemas._2004._07.acju_juratax.ArrayOfUploadStatus;
import org.datacontract.schemas._2004._07.acju_juratax.GetUploadStatusCode;
import org.datacontract.schemas._2004._07.acju_juratax.GetUploadStatusFault;
import org.datacontract.schemas._2004._07.acju_juratax.UploadStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GetUploadStatusCommand extends UploadWebServiceCommand<List<UploadStatusDTO>> {

    private static final Logger LOG = LoggerFactory.getLogger(GetUploadStatusCommand.class);

    /**
     * Held by reference, not copied, and read only when runCommand builds the request.
     */
    private final Collection<? extends UUID> guids;


    /**
     * Only an assert checks that guids is non-null; null elements are allowed and are skipped when
     * the request is built.
     */
    GetUploadStatusCommand(UploadWebServiceClient client, Collection<? extends UUID> guids) {
        super(client);
        assert guids != null;
        this.guids = guids;
    }

    @Override
    protected List<UploadStatusDTO> runCommand(
            @NonNull UploadService service, String token, NoContribuable numeroContribuable, int year)
            throws UploadServiceException, IOException, InterruptedException {

        ArrayOfstring guidsArg = new ArrayOfstring();
        // The request's own JAXB list, so adding to it fills guidsArg directly without a setter.
        List<String> guidsArgBackend = guidsArg.getStrings();

        for (UUID guid : guids) {
            if (guid == null) {
                LOG.warn("Ignoring empty guid in request.");
                continue;
            }
            guidsArgBackend.add(guid.toString());
        }

        // For example, guids holding only null gives an empty request list, so the method returns
        // at once without contacting the service.
        if (guidsArgBackend.isEmpty()) {
            LOG.debug("Empty guids list. Returns empty status.");
            return Collections.emptyList();
        }

        ArrayOfUploadStatus srvStatusesHolder;
        try {
            Response<GetUploadStatusResponse> call = service.getUploadStatusAsync(guidsArg, token);
            // The async response is passed to processAsyncCall, which yields the reply or throws;
            // the result holder is then unwrapped from its JAXB element.
            GetUploadStatusResponse response = this.processAsyncCall(call);

            srvStatusesHolder = response.getGetUploadStatusResult().getValue();

        } catch (FaultBaseException e) {
            // The message gains ": code - description" only when the fault carries a description;
            // errorCode stays null for other fault types or a missing fault element.
            StringBuilder sb = new StringBuilder("Get status failed");

            String errorCode = null;
            if (e instanceof UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage) {

                UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage uploadStatusFaultMessage =
                        (UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage) e;
                GetUploadStatusFault fault = uploadStatusFaultMessage.getFaultInfo();
                if (fault != null) {
                    GetUploadStatusCode code = fault.getErrorCode();
                    errorCode = code.value();

                    JAXBElement<String> errorDescription = fault.getErrorDescription();
                    if (errorDescription != null) {
                        sb.append(": ").append(errorCode).append(" - ").append(errorDescription.getValue());
                    }

                    // The token case is tested after the message is built, so the dedicated
                    // exception carries the same text as the generic one.
                    if (code == GetUploadStatusCode.BAD_OR_EXPIRED_TOKEN) {
                        throw new BadOrExpiredTokenException(sb.toString(), e);
                    }
                }
            }
            throw new UploadServiceException(sb.toString(), e, errorCode);
        }

        List<UploadStatus> srvStatuses = srvStatusesHolder.getUploadStatuses();
        List<UploadStatusDTO> statuses = new ArrayList<>(srvStatuses.size());

        // The label lets the inner switch drop a whole entry with "continue nextStatus", while a
        // plain continue inside the switch only moves on to the next status code.
        nextStatus:
        for (UploadStatus srvStatus : srvStatuses) {

            if (srvStatus == null) {
                LOG.warn("Ignoring received null status");
                continue;
            }

            // Filter out updates at the wrong tax year or for the wrong tax payers
            String receivedNumeroContribuableStr = srvStatus.getContribuableNumber().getValue();
            // A null number is skipped before parsing, and a number that NoContribuable.parse
            // rejects with IllegalArgumentException is skipped as well.
            if (receivedNumeroContribuableStr == null) {
                LOG.warn("Ignoring received status with null tax payer number.");
                continue;
            }

            NoContribuable receivedNumeroContribuable;
            try {
                receivedNumeroContribuable = NoContribuable.parse(receivedNumeroContribuableStr);
            } catch (IllegalArgumentException e) {
                LOG.warn("Ignoring received status with misformatted tax payer number: {}", receivedNumeroContribuableStr);
                continue;
            }

            // Both sides are compared as parsed NoContribuable values, so the received string is
            // matched through the parsed form rather than as raw text.
            if (! numeroContribuable.equals(receivedNumeroContribuable)) {
                LOG.warn("Ignoring received status with wrong tax payer number, expected: '{}' got: '{}'", numeroContribuable, receivedNumeroContribuable);
                continue;
            }

            int receivedYear = srvStatus.getYear();
            // The entry's year must equal the requested year exactly; any other year drops the
            // entry.
            if (year != receivedYear) {
                LOG.warn("Ignoring received status with wrong fiscal year, expected: '{}' got: '{}'", year, receivedYear);
                continue;
            }

            String uuidStr =  srvStatus.getUploadGuid().getValue();

            UUID guid;
            try {
                // UUID.fromString throws IllegalArgumentException for a malformed string, which
                // drops only this entry rather than failing the whole call.
                guid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                LOG.warn("Failed to parse received GUID as an UUID: " +  uuidStr, e);
                continue;
            }

            XMLGregorianCalendar calendar = srvStatus.getUploadDate();
            Instant timestamp;
            try {
                // A calendar that parseInstant rejects drops the entry; the GUID is already known
                // here, so it is included in the warning.
                timestamp = UploadWebServiceConfiguration.parseInstant(calendar);
            } catch (IllegalArgumentException e) {
                LOG.warn("Failed to parse received date,: {} -- ignoring entry (guid: {})", calendar, guid);
                continue;
            }

            /* Determine the relevant validation status:
             *   - ConfirmedWithSuisseID -> VALIDATED_WITH_SWISSID
             *   - ConfirmedAnonymous -> VALIDATED_WITH_CODE_DI
             *   - NotConfirmed -> NOT_VALIDATED
             * The CodeDI field of the status is only read if the ConfirmedAnonymous code is present in the list.
             * Entries with more than one validation status are ignored.
             */
            List<String> statusCodes = srvStatus.getUploadStatusCode();
            // Both start null: validationStatus is set by the first validation code seen, and
            // codeDI stays null unless ConfirmedAnonymous appears.
            UploadValidationStatus validationStatus = null;
            String codeDI = null;

            for (String statusCode : statusCodes) {
                UploadValidationStatus newValidationStatus;
                // Trace: codes [Signed, ConfirmedWithSuisseID] skip Signed and keep
                // VALIDATED_WITH_SWISSID; [NotConfirmed, ConfirmedAnonymous] hit the duplicate
                // check and drop the entry; any list containing Unknown drops the entry as soon as
                // Unknown is reached.
                switch (statusCode) {
                case UploadStatusCodeConstants.UNKNOWN:
                    LOG.info("Ignoring received entry with status UNKNOWN (guid: " + guid + ")");
                    continue nextStatus;

                case UploadStatusCodeConstants.CONFIRMED_WITH_SWISS_ID:
                    newValidationStatus = UploadValidationStatus.VALIDATED_WITH_SWISSID;
                    break;

                case UploadStatusCodeConstants.CONFIRMED_ANONYMOUS:
                    newValidationStatus = UploadValidationStatus.VALIDATED_WITH_CODE_DI;
                    // Read only in this case, so the DTO carries a code DI only for anonymously
                    // confirmed uploads.
                    codeDI = srvStatus.getCodeDI().getValue();
                    break;

                case UploadStatusCodeConstants.SIGNED:
                case UploadStatusCodeConstants.RECEIVED_DOCUMENTS:
                    // not a validation status, skip this code
                    continue;

                case UploadStatusCodeConstants.NOT_CONFIRMED:
                    newValidationStatus = UploadValidationStatus.NOT_VALIDATED;
                    break;

                // Any string not matched above drops the entry; with assertions enabled the assert
                // fails here instead.
                default:
                    LOG.warn("Ignoring received entry with unexpected status: {}", statusCode);
                    assert false : "Unexpected status received from server, check generated API.";
                    continue nextStatus;
                }

                // Runs only for codes that yield a validation status, so Signed and
                // ReceivedDocuments never count as a second status.
                if (validationStatus != null) {
                    LOG.warn("Ignoring received entry with multiple validation status ({} & {})", validationStatus, newValidationStatus);
                    continue nextStatus;
                }

                validationStatus = newValidationStatus;
            }

            // Reached when the list is empty or holds only Signed and ReceivedDocuments.
            if (validationStatus == null) {
                LOG.warn("Ignored entry with no validation status attached");
                continue;
            }

            statuses.add(new UploadStatusDTO(timestamp, guid, validationStatus, codeDI));

            // Logs the list accumulated so far, once after each entry that is added.
            LOG.info("[{}] [{}] Statuses received from server: {}", year, numeroContribuable, statuses);
        }

        // Entries keep the server's order, minus every entry dropped above.
        return statuses;
    }
}
