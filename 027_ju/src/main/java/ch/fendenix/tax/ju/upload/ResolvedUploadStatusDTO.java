package ch.fendenix.tax.ju.upload;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State of the delivery return on the server side, along with a potential status DTO if a record was resolved in the response.
 */
public class ResolvedUploadStatusDTO implements Serializable {

	private static final long serialVersionUID = -2984630240459865373L;

	private static final Logger LOG = LoggerFactory.getLogger(ResolvedUploadStatusDTO.class);

	public final boolean validationPerformed;

	public final @Nullable UploadStatusDTO status;

	public ResolvedUploadStatusDTO(boolean validationPerformed, @Nullable UploadStatusDTO status) {
		this.validationPerformed = validationPerformed;
		this.status = status;
	}

	/**
	 * Resolves the status of the upload.
	 * <p>
	 * In some cases, some response info from the upload server might be discarded and will not be used as the current
	 * status of an upload.
	 * </p>
	 * 
	 * @param request
	 *            the list of uuids sent to the server for the search.
	 * @param response
	 *            the upload status objects returned by the server in response.
	 * @param validationPerformed
	 *            true if a validation was performed on the server before returning the response.
	 * @return an instance of ResolvedUploadStatusDTO.
	 * @throws NullPointerException
	 *             Thrown if argument request is null.
	 * @throws NullPointerException
	 *             Thrown if argument response is null.
	 */
	@SuppressWarnings("nls") // Suppress warnings about hard-coded strings inserted in log messages.
	public static @NonNull ResolvedUploadStatusDTO resolveUploadStatus(@NonNull Collection<UUID> request,
			@NonNull List<UploadStatusDTO> response, boolean validationPerformed) {
		if (request == null) {
			throw new NullPointerException("Request GUIDs cannot be null.");
		}

		if (response == null) {
			throw new NullPointerException("Response statuses cannot be null.");
		}

		UploadStatusDTO status = null;

		// An empty response keeps status null and validationPerformed unchanged.
		if (!response.isEmpty()) { // If the response list is not empty
			// Only the latest status by timestamp is considered; older entries are ignored even if
			// they match a requested GUID.
			status = Collections.max(response, UPLOAD_DATE_COMPARATOR); // get back the element that has the max upload
																																	// date.
			if (request.contains(status.getGuid())) { // If the status is for the correct GUID
				UploadValidationStatus validationStatus = status.getValidationStatus();
				if (validationPerformed) {
					// A non-validated status despite a performed validation is discarded.
					if (validationStatus == UploadValidationStatus.NOT_VALIDATED) {
						LOG.warn(
								"Status info returned by server is non-validated despite validation being performed, discard it: {}",
								status);
						status = null;
					}
					// A status validated with a declaration code but lacking that code is discarded.
					else if (validationStatus == UploadValidationStatus.VALIDATED_WITH_CODE_DI
							&& status.getDeclarationCode() == null) {
						LOG.warn("Missing declaration code in status info returned by server, discard it: {}", status);
						status = null;
					}
				} else {
					if (validationStatus != UploadValidationStatus.NOT_VALIDATED) {
						// The status shows a validation although none was reported: assume one was performed.
						LOG.warn(
								"Found a entry with validated status {} but the upload service said previously there was none: assume there is one.",
								validationStatus);
						// The flag is raised locally so the returned object reports a validation
						// the server first denied.
						validationPerformed = true;
					}
				}
			} else {
				LOG.warn("Status info returned by server has unknown GUID: {}, discard it.", status);
				// A latest status for a GUID not in the request is dropped without falling back to
				// older matching entries.
				status = null;
			}

		}

		return new ResolvedUploadStatusDTO(validationPerformed, status);
	}

	/**
	 * Orders by timestamp only; ties leave the pick to Collections.max.
	 */
	private static final Comparator<UploadStatusDTO> UPLOAD_DATE_COMPARATOR = Comparator.comparing(UploadStatusDTO::getTimestamp);
}
