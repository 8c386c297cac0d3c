/*
 * Describes one stored document as an immutable value: its category, the stored file path, the
 * normalized original filename, a description, the content hash and an optional dmk.
 * FSDocumentStore creates these when a file is added or updated, and load and asJson turn them
 * into and back from the JSON objects kept in the index file. Equality covers category, path,
 * filename and description, while dmk plays no part in equality or the cached hash code.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

import ch.fendenix.tax.ge.pp.justificatifs.UserDocumentCategory;

import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserDocument {
	
	private static final String CATEGORY_KEY = "category";
	private static final String PATH_KEY = "path";
	private static final String ORIG_FILENAME = "origFilename";
	private static final String DESCRIPTION_KEY = "description";
	private static final String DMK = "dmk";
	private static final String HASH = "hash";
	
	private final UserDocumentCategory category;
	private final Path path;
	private final String origFilename;
	private final String description;
	private final String dmk;
	private final String hash;
	private final int hashcode;
	
	/**
	 * Every argument except dmk is required, and all fields are final, so the hash code can be
	 * computed once here.
	 */
	UserDocument(
		@Nonnull UserDocumentCategory category, @Nonnull Path path,
		@Nonnull String origFilename, @Nonnull String hash,
		@Nonnull String description, @Nullable String dmk) {
		Objects.requireNonNull(category, "Category cannot be null.");
		Objects.requireNonNull(path, "File path cannot be null.");
		Objects.requireNonNull(origFilename, "Original filename cannot be null.");
		Objects.requireNonNull(description, "Description cannot be null.");
		Objects.requireNonNull(hash, "Hash cannot be null.");
		
		this.category = category;
		this.path = path;
		this.origFilename = origFilename;
		this.description = description;
		this.dmk = dmk;
		this.hash = hash;
		// dmk is not appended, so two documents differing only in dmk share a hash code.
		this.hashcode = new HashCodeBuilder(1445283167, 2048787203).append(category).append(path)
			.append(origFilename).append(description).append(hash).build();
	}
	
	@Nonnull
	public UserDocumentCategory getCategory() {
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

	@Nullable
	public String getDmk() {
		return dmk;
	}

	@Override
	public boolean equals(Object obj) {
		// The cached codes are compared first as a quick reject before the field checks, and the
		// enum category is compared by identity; FSDocumentStore.update relies on this equality to
		// remove the old entry.
		if (obj instanceof UserDocument) {
			UserDocument that = (UserDocument) obj;
			return (this.hashcode == that.hashcode) && 
				   (this.category == that.getCategory()) && 
				   this.path.equals(that.getPath()) &&
				   origFilename.equals(that.getOrigFilename()) &&
				   description.equals(that.getDescription());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return hashcode;
	}
	
	@Override
	public String toString() {
		// Reuses the JSON form, so log messages in the store show the same fields the index holds.
		return asJson().toString();
	}
	
	/* ===== Serialization to / deserialization from JSON ===== */
	
	@Nonnull
	static UserDocument load(@Nonnull Path dir, @Nonnull JsonObject value) {
		Objects.requireNonNull(dir, "Storage directory cannot be null.");
		Objects.requireNonNull(value, "JSON value cannot be null.");
		try {
			// The stored path string is resolved against the store's files directory.
			Path docFile = dir.resolve(value.getString(PATH_KEY));
			String hash = value.getString(HASH);
			
			// A missing key makes getString throw NullPointerException, a non-string value gives
			// ClassCastException, and an unknown category name makes valueOf throw
			// IllegalArgumentException; all are rewrapped below so FSDocumentStore.loadIndex can
			// skip that entry.
			return new UserDocument(UserDocumentCategory.valueOf(value.getString(CATEGORY_KEY)), docFile,
				value.getString(ORIG_FILENAME), hash, value.getString(DESCRIPTION_KEY), 
				value.containsKey(DMK) ? value.getString(DMK) : null);
		} catch (ClassCastException | NullPointerException | IllegalArgumentException e) {
			throw new IllegalArgumentException("Cannot load user document info from JSon value: " + value, e);
		}
	}
	
	@Nonnull
	JsonObject asJson() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add(CATEGORY_KEY, category.toString());
		builder.add(PATH_KEY, path.toString());
		builder.add(ORIG_FILENAME, origFilename);
		builder.add(DESCRIPTION_KEY, description);
		// The dmk key is written only when present, matching the containsKey check in load, so a
		// null dmk survives a save and reload as null.
		if (null != dmk) {
			builder.add(DMK, dmk);
		}
		builder.add(HASH, hash);
		
		return builder.build();
	}

}
