package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nonnull;

public class UploadHistoryEntry {

	private final Instant timestamp;
	private final Path file;

	/**
	 * Creates a new release history entry for a particular file and date in the history of uploads.
	 *
	 * @param timestamp A timestamp of the release. Cannot be <code>null</code>.
	 * @param file The file that has been released. Cannot be <code>null</code>.
	 */
	public UploadHistoryEntry(final Instant timestamp, final Path file) {
		// A null timestamp would break the newest-first sort in the history dialog.
		this.timestamp = Objects.requireNonNull(timestamp, "Timestamp cannot be null.");
		this.file = Objects.requireNonNull(file, "File cannot be null.");
	}

	/** @return the timestamp */
	@Nonnull
	public Instant getTimestamp() {
		return timestamp;
	}

	/** @return the file */
	@Nonnull
	public Path getFile() {
		return file;
	}

}
