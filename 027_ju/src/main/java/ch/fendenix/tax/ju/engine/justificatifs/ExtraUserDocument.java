package ch.fendenix.tax.ju.engine.justificatifs;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Document given by the user without reference to a resolved document, described by a free text
 * (null as long as the user has not described it).
 */
public class ExtraUserDocument extends UserDocument {

	private static final long serialVersionUID = 1L;
	private final @Nullable String description;

	public ExtraUserDocument(@NonNull JusticatifHandle handle, @NonNull String filename, long size, @Nullable String description, int fileCount) {

		super(handle, filename, size, fileCount);
		// Stored as given, null included; size and fileCount are left to UserDocument.
		this.description = description;
	}

	public @Nullable String getDescription() {

		return description;
	}

}
