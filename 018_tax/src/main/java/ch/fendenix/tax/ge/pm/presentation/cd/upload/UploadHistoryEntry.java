package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Data class for the upload history entry.
 */
public class UploadHistoryEntry {

	/**
	 * Time of the upload.
	 */
	private final Instant timestamp;
	/**
	 * Path to the uploaded PDF file.
	 */
	private final Path file;


	/**
	 * Both values are required; neither getter can return null.
	 */
	public UploadHistoryEntry(Instant timestamp, Path file) {
		this.timestamp = Objects.requireNonNull(timestamp, "Timestamp cannot be null.");
		this.file = Objects.requireNonNull(file, "File cannot be null.");
	}

	//-----------------------------
	// Getters
	//-----------------------------


	@Nonnull
	public Instant getTimestamp() {
		return timestamp;
	}

	@Nonnull
	public Path getFile() {
		return file;
	}
}
