/*
 * Immutable pair of an instant and a file path; the constructor rejects either being null with a
 * NullPointerException, so both getters can promise non-null results.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nonnull;

public class UploadHistoryEntry {

	private final Instant timestamp;
	private final Path file;

	public UploadHistoryEntry(Instant timestamp, Path file) {
		this.timestamp = Objects.requireNonNull(timestamp, "Timestamp cannot be null.");
		this.file = Objects.requireNonNull(file, "File cannot be null.");
	}

	@Nonnull
	public Instant getTimestamp() {
		return timestamp;
	}

	@Nonnull
	public Path getFile() {
		return file;
	}
}
