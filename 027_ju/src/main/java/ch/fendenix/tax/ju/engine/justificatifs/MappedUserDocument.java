/*
 * An uploaded document already assigned to a resolved document; DocumentStoreIndex groups these by
 * getResolvedDoc, while the handle, filename, size and file count are passed on to UserDocument.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * reference of a document already mapped to a resolved document.
 */
public class MappedUserDocument extends UserDocument {

	private static final long serialVersionUID = 1634569225386262441L;
	private final @NonNull ResolvedDocument resolvedDoc;

	public MappedUserDocument(@NonNull JusticatifHandle handle, @NonNull String filename, long size, @NonNull ResolvedDocument resolvedDoc, int fileCount) {

		super(handle, filename, size, fileCount);
		this.resolvedDoc = resolvedDoc;
	}

	public @NonNull ResolvedDocument getResolvedDoc() {

		return resolvedDoc;
	}

}
