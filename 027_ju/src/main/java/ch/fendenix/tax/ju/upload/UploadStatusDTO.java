/*
 * Immutable, serializable record of one upload: its guid, upload time, validation status and
 * optional declaration code. The constructor rejects a null timestamp, guid or status. Because no
 * field can change afterwards, it computes the hash once and keeps it.
 */
package ch.fendenix.tax.ju.upload;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A status item communicated by the upload backend upon successful completion of upload requests.
 */
@SuppressWarnings("checkstyle:JavadocVariable")
public final class UploadStatusDTO implements Serializable {

	private static final long serialVersionUID = 2258796809886935162L;

	private final UUID guid;

	private final Instant timestamp;

	private final UploadValidationStatus validationStatus;

	private final String declarationCode;

	private final int hashcode;

	/**
	 * The declaration code may be null. The mock client passes the code given at upload, or a
	 * fixed code when it completes validation.
	 */
	public UploadStatusDTO(@NonNull Instant timestamp, @NonNull UUID guid, @NonNull UploadValidationStatus validationStatus,
	                       @Nullable String declarationCode) {
		this.timestamp = timestamp;
		this.guid = guid;
		this.validationStatus = validationStatus;
		this.declarationCode = declarationCode;

		// The fields are assigned before these checks. A failed check still throws out of the
		// constructor, so no instance with a null required field is ever returned.
		Objects.requireNonNull(timestamp, "Timestamp cannot be null.");
		Objects.requireNonNull(guid, "GUID cannot be null.");
		Objects.requireNonNull(validationStatus, "Validation status cannot be null.");
		// HashCodeBuilder requires two odd seeds; these are constants, so a record with the same
		// fields always gets the same hash.
		this.hashcode = new HashCodeBuilder(29387, 35099)
			.append(timestamp).append(guid).append(validationStatus).append(declarationCode).toHashCode();
	}

	public UUID getGuid() {
		return guid;
	}

	public Instant getTimestamp() {
		return timestamp;
	}

	public UploadValidationStatus getValidationStatus() {
		return validationStatus;
	}

	public String getDeclarationCode() {
		return declarationCode;
	}

	@Override
	public String toString() {
		// The declaration code is left out of the text.
		return UploadStatusDTO.class.getName() + ": { timestamp: " + this.timestamp + ", guid: " + this.guid
			+ ", validation status: " + this.validationStatus + " }";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UploadStatusDTO) {
			UploadStatusDTO status = (UploadStatusDTO) obj;
			// Equality compares guid, timestamp and status. For example, a record that the mock
			// client has revalidated has the same guid and timestamp but a new status, so it does
			// not equal its earlier version.
			return this.guid.equals(status.guid) && this.timestamp.equals(status.timestamp)
				&& this.validationStatus == status.getValidationStatus();
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return this.hashcode;
	}

}
