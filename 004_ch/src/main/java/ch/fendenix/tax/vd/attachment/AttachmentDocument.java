/*
 * Holds one stored attachment as an immutable value: its category, the stored file path, the
 * user's original file name, a description and a content hash. load builds an instance from one
 * index JSON object and resolves the stored name against the storage directory. asJson writes the
 * same five keys back, so the two round-trip. The hash code is computed once in the constructor
 * from all five fields, and equals compares it before comparing the fields themselves.
 */
package ch.fendenix.tax.vd.attachment;

import ch.fendenix.tax.vd.attachment.category.UploadedAttachmentCategory;

import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.json.Json;
import javax.json.JsonObject;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Object model for user documents.
 */
public class AttachmentDocument {

	private static final String CATEGORY_KEY = "category";

	private static final String PATH_KEY = "path";

	private static final String ORIG_FILENAME = "origFilename";

	private static final String DESCRIPTION_KEY = "description";

	private static final String HASH_TAG = "hash";

	private final UploadedAttachmentCategory category;

	private final Path path;

	private final String origFilename;

	private final String description;

	private final String hash;

	private final int hashcode;

	/**
	 * Package-private. Every argument is required, and a null fails at once with a
	 * NullPointerException that names the field.
	 */
	AttachmentDocument(@Nonnull UploadedAttachmentCategory category, @Nonnull Path path,
                       @Nonnull String origFilename, @Nonnull String hash, @Nonnull String description) {
		Objects.requireNonNull(category, "Category cannot be null.");
		Objects.requireNonNull(path, "File path cannot be null.");
		Objects.requireNonNull(origFilename, "Original filename cannot be null.");
		Objects.requireNonNull(description, "Description cannot be null.");
		Objects.requireNonNull(hash, "Hash cannot be null.");

		this.category = category;
		this.path = path;
		this.origFilename = origFilename;
		this.description = description;
		this.hash = hash;
		// Computed once and cached, because every field is final and never changes after
		// construction.
		this.hashcode = new HashCodeBuilder(1445283167, 2048787203).append(category).append(path).append(origFilename)
			.append(description).append(hash).build();
	}

	@Nonnull
	public UploadedAttachmentCategory getCategory() {
		return category;
	}

	@Nonnull
	public String getOrigFilename() {
		return origFilename;
	}

	@Nonnull
	public String getHash() {
		return hash;
	}

	@Nonnull
	public String getDescription() {
		return description;
	}

	@Nonnull
	public Path getPath() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AttachmentDocument) {
			AttachmentDocument that = (AttachmentDocument) obj;
			// The content hash is not compared directly here; it only takes part through the
			// cached hash codes. Category is compared by reference.
			return hashcode == that.hashcode && category == that.getCategory() && path.equals(that.getPath())
				&& origFilename.equals(that.getOrigFilename()) && description.equals(that.getDescription());
		}

		return false;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	@Override
	public String toString() {
		return asJson().toString();
	}

	@Nonnull
	static AttachmentDocument load(@Nonnull Path dir, @Nonnull JsonObject value) {
		Objects.requireNonNull(dir, "Storage directory cannot be null.");
		Objects.requireNonNull(value, "JSON value cannot be null.");
		try {
			// A stored name such as scan.pdf with dir /store/files resolves to
			// /store/files/scan.pdf.
			Path docFile = dir.resolve(value.getString(PATH_KEY));
			String hash = value.getString(HASH_TAG);
			return new AttachmentDocument(UploadedAttachmentCategory.valueOf(value.getString(CATEGORY_KEY)), docFile,
				value.getString(ORIG_FILENAME), hash, value.getString(DESCRIPTION_KEY));
		} catch (ClassCastException | NullPointerException | IllegalArgumentException e) {
			// JSON-P throws NullPointerException for a missing key and ClassCastException for a
			// non-string value. Those, and a category name that valueOf rejects with
			// IllegalArgumentException, all come out as one IllegalArgumentException that carries
			// the whole JSON object.
			throw new IllegalArgumentException("Cannot load user document info from JSon value: " + value, e);
		}
	}

	@Nonnull
	JsonObject asJson() {
		// Writes the same keys load() reads; path is written as the file name, which load()
		// resolves against the storage directory again.
		return Json.createObjectBuilder().add(CATEGORY_KEY, category.toString()).add(PATH_KEY, path.getFileName().toString())
			.add(ORIG_FILENAME, origFilename).add(DESCRIPTION_KEY, description).add(HASH_TAG, hash).build();
	}
}
