/*
 * Immutable description of one stored document: its category, file path inside the store, original
 * filename, description and content hash. load rebuilds an instance from one JSON index entry and
 * asJson writes it back, both using the same five keys. The hash code is computed once in the
 * constructor, and equals uses it as a quick first check.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

import ch.fendenix.tax.ge.pm.justificatifs.UploadedDocumentType;
import ch.fendenix.tax.ge.pm.utils.InternalFailureException;
import ch.fendenix.tax.ge.pm.utils.SharedUtils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UploadedDocument {

	private static final String CATEGORY_KEY = "category";
	private static final String PATH_KEY = "path";
	private static final String ORIG_FILENAME = "origFilename";
	private static final String DESCRIPTION_KEY = "description";
	private static final String HASH = "hash";

	private final UploadedDocumentType category;
	private final Path path;
	private final String origFilename;
	private final String description;
	private final String hash;
	private final int hashcode;

	/**
	 * Package-private, so only code in this package creates entries. All five values are required
	 * and stay fixed for the object's lifetime.
	 */
	UploadedDocument(@Nonnull UploadedDocumentType category, @Nonnull Path path, @Nonnull String origFilename,
		@Nonnull String hash, @Nonnull String description) {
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

		this.hashcode = new HashCodeBuilder(1445283167, 2048787203).append(category)
			.append(path)
			.append(origFilename)
			.append(description)
			.append(hash)
			.build();
	}

	@Nonnull
	public UploadedDocumentType getCategory() {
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
		// Comparing the cached hash codes first rejects most unequal documents before the string
		// and path comparisons. Category is compared by identity as an enum constant.
		if (obj instanceof UploadedDocument) {
			UploadedDocument that = (UploadedDocument) obj;

			return hashcode == that.hashcode && category == that.getCategory() && path.equals(that.getPath()) &&
			       origFilename.equals(that.getOrigFilename()) && description.equals(that.getDescription());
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
	static UploadedDocument load(@Nonnull Path dir, @Nonnull JsonObject value) {
		Objects.requireNonNull(dir, "Storage directory cannot be null.");
		Objects.requireNonNull(value, "JSON value cannot be null.");

		try {
			// Resolving against dir places relative entries inside the store. asJson writes
			// path.toString(), and resolve returns an absolute path unchanged.
			Path docFile = dir.resolve(value.getString(UploadedDocument.PATH_KEY));

			String hash;
			try {
				// JsonObject.getString throws NullPointerException when the key is absent, which
				// is how entries without a hash are detected.
				hash = value.getString(HASH);
			} catch (NullPointerException e) { // no stored hash, compute it from the file
				// Streams the whole file through the store's HASH_ALGORITHM digest into a
				// discarding stream. This gives the same formatted hash that addFile stores.
				try (BufferedInputStream is = new BufferedInputStream(Files.newInputStream(docFile))) {
					MessageDigest md = MessageDigest.getInstance(FSDocumentStore.HASH_ALGORITHM);
					IOUtils.copy(is, new DigestOutputStream(new NullOutputStream(), md));

					hash = SharedUtils.formatDigest(md);
				}
			}

			// valueOf throws IllegalArgumentException for an unknown category name.
			return new UploadedDocument(UploadedDocumentType.valueOf(value.getString(CATEGORY_KEY)), docFile,
				value.getString(ORIG_FILENAME), hash, value.getString(DESCRIPTION_KEY));
		} catch (ClassCastException | NullPointerException | IllegalArgumentException | IOException e) {
			throw new IllegalArgumentException("Cannot load user document info from JSon value: " + value, e);
		} catch (NoSuchAlgorithmException e) {
			// This is not converted, so an unavailable digest algorithm propagates instead of just
			// dropping the entry.
			throw new InternalFailureException("Cannot compute digest.", e);
		}
	}

	@Nonnull
	JsonObject asJson() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		// Category is written with toString and read back in load with valueOf, so the two must
		// stay in step.
		builder.add(CATEGORY_KEY, category.toString());
		builder.add(PATH_KEY, path.toString());
		builder.add(ORIG_FILENAME, origFilename);
		builder.add(DESCRIPTION_KEY, description);
		builder.add(HASH, hash);

		return builder.build();
	}

}
