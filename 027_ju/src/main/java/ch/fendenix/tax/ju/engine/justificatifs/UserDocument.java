/*
 * Abstract base holding a document's handle, file name, size and number of files. The constructor
 * rejects a null handle or name, a negative size and a file count below one, so every instance
 * keeps these bounds.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

import java.io.Serializable;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;

public abstract class UserDocument implements Serializable {
	private static final long serialVersionUID = -5227680424056000946L;

	private final JusticatifHandle handle;
	private final String filename;
	/**
	 * Zero is accepted; only negative sizes are rejected.
	 */
	private final long size;
	private final int fileCount;

	protected UserDocument(@NonNull JusticatifHandle handle, @NonNull String filename, long size, int fileCount) {
		this.handle = Objects.requireNonNull(handle, "Document handle cannot be null.");
		this.filename = Objects.requireNonNull(filename, "Filename cannot be null.");
		if (size < 0) throw new IllegalArgumentException("File size cannot be negative.");
		if (fileCount < 1) throw new IllegalArgumentException("File count must be greater or equals to one.");
		this.size = size;
		this.fileCount = fileCount;
	}

	public @NonNull JusticatifHandle getHandle() {
		return handle;
	}

	public @NonNull String getFilename() {
		return filename;
	}

	public int getFileCount() {
		return fileCount;
	}

	public long getSize() {
		return size;
	}

}
