/*
 * Immutable, serializable record of one finished upload: UploadHistory keys these entries by
 * getGuid(), groups them by tax payer number and writes them to disk as an array with Java
 * serialization. Every field except the expert summary array is required.
 */
package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadConfiguration.UploadType;

import java.io.Serializable;
import java.time.Instant;
import java.util.Arrays;
import java.util.UUID;

/**
 * Historical information recorded by the client after an upload.
 * 
 *
 */
public final class UploadHistoryEntry implements Serializable {

	/**
	 * Persisted history files are read back with Java serialization, so changing this value makes
	 * older files fail to load with an IOException.
	 */
	private static final long serialVersionUID = 1L;

	/* Tax payer number. */
	private final NoContribuable numeroContribuable;

	/* Upload reference identifier. */
	private final UUID guid;

	/* Creation timestamp of the client-side PDF. */
	private final Instant pdfTimestamp;

	/* Upload type. */
	private final UploadType uploadType;

	/* Summary display information for the expert (may be null). */
	private final ExpertDisplayInfoDTO[] summaryExpertDisplayDTOs;



	public UploadHistoryEntry(final UUID guid, final NoContribuable numeroContribuable, final Instant pdfTimestamp,
		final UploadType uploadType) {
		// Delegates to the full constructor with no expert summary, so
		// getSummaryExpertDisplayDTOs() returns null.
		this(guid, numeroContribuable, pdfTimestamp, uploadType, null);
	}

	public UploadHistoryEntry(final UUID guid, final NoContribuable numeroContribuable, final Instant pdfTimestamp,
		final UploadType uploadType, final ExpertDisplayInfoDTO[] summaryExpertDisplayDTOs) {

		// These checks keep later lookups safe, for example UploadHistory.getHistory calls equals
		// on getNumeroContribuable() for each entry.
		if (guid == null) {
			throw new NullPointerException("guid cannot be null");
		}

		if (numeroContribuable == null) {
			throw new NullPointerException("numero contribuable cannot be null");
		}

		if (pdfTimestamp == null) {
			throw new NullPointerException("pdf timestamp cannot be null");
		}

		if (uploadType == null) {
			throw new NullPointerException("upload type cannot be null");
		}

		this.guid = guid;
		this.numeroContribuable = numeroContribuable;
		this.pdfTimestamp = pdfTimestamp;
		this.uploadType = uploadType;
		// The caller's array is stored without a copy, so later changes to it show up in this
		// entry.
		this.summaryExpertDisplayDTOs = summaryExpertDisplayDTOs;
	}



	public UUID getGuid() {
		return this.guid;
	}

	public NoContribuable getNumeroContribuable() {
		return this.numeroContribuable;
	}

	public Instant getPdfTimestamp() {
		return this.pdfTimestamp;
	}

	public UploadType getUploadType() {
		return this.uploadType;
	}

	public ExpertDisplayInfoDTO[] getSummaryExpertDisplayDTOs() {
		// Returns a shallow copy: callers can reorder the array, but its elements are still shared
		// with this entry.
		if (this.summaryExpertDisplayDTOs != null) {
			final ExpertDisplayInfoDTO[] newArray = new ExpertDisplayInfoDTO[this.summaryExpertDisplayDTOs.length];
			System.arraycopy(this.summaryExpertDisplayDTOs, 0, newArray, 0, newArray.length);
			return newArray;
		}
		return null;
	}

	@Override
	public String toString() {
		// Leaves out pdfTimestamp and uploadType.
		return UploadHistoryEntry.class.getName() + ": { guid:" + this.guid + ", numeroContribuable: "
			+ this.numeroContribuable + ", summaryExpertDisplayDTO: " + Arrays.toString(this.summaryExpertDisplayDTOs)
			+ " }";
	}
}
