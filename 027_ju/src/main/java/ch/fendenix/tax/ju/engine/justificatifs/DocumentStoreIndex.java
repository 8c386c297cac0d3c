/*
 * Precomputes lookups over a list of user documents so callers need not rescan it. build walks the
 * list once: it groups mapped documents by their resolved document, collects extra documents, sums
 * the sizes and notes missing descriptions. It then checks whether any resolved document in the
 * categories has no upload. Instances come only from build, and the lists and map returned are the
 * ones it built or received, not copies.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;

public final class DocumentStoreIndex implements Serializable {

	private static final long serialVersionUID = 6989685847374105206L;


	/**
	 * Kept as passed to build without copying, which is why build requires the caller not to
	 * modify it afterwards.
	 */
	private final List<UserDocument> userDocs;
	private final ResolvedCategories resolvedCategories;
	private final Map<ResolvedDocument, List<MappedUserDocument>> resolvedDocsMap;
	private final List<ExtraUserDocument> extraDocs;
	private final long totalSize;

	private final boolean missingDescriptions;

	private final boolean everyResolvedDocumentMapped;

	private DocumentStoreIndex(
		ResolvedCategories resolvedCategories,
		List<UserDocument> userDocs,
		Map<ResolvedDocument, List<MappedUserDocument>> resolvedDocsMap,
		List<ExtraUserDocument> extraDocs,
		long totalSize,
		boolean missingDescriptions,
		boolean everyResolvedDocumentMapped

	) {
		this.resolvedCategories = resolvedCategories;
		this.userDocs = userDocs;
		this.resolvedDocsMap = resolvedDocsMap;
		this.extraDocs = extraDocs;
		this.totalSize = totalSize;
		this.missingDescriptions = missingDescriptions;
		this.everyResolvedDocumentMapped = everyResolvedDocumentMapped;
	}

	/**
	 * Builds all the index related to the given userDocs list.
	 *
	 * @param userDocs - the userDocs list, must not be modified after passing to this method.
	 */
	public static DocumentStoreIndex build(ResolvedCategories resolvedCategories, List<UserDocument> userDocs) {

		Map<ResolvedDocument, List<MappedUserDocument>> resolvedDocsMap = new HashMap<>();
		List<ExtraUserDocument> extraDocs = new ArrayList<>();
		long totalSize = 0;
		boolean missingDescriptions = false;

		for (UserDocument userDoc : userDocs) {
			totalSize += userDoc.getSize();
			// Every element that is not a MappedUserDocument is cast to ExtraUserDocument, so any
			// other UserDocument subtype would throw ClassCastException here.
			if (userDoc instanceof MappedUserDocument) {
				MappedUserDocument mappedUserDoc = (MappedUserDocument) userDoc;
				ResolvedDocument resolvedDoc = mappedUserDoc.getResolvedDoc();

				// Grouping relies on ResolvedDocument's equals and hashCode; each new group starts
				// with room for five documents.
				List<MappedUserDocument> mappedUserDocs = resolvedDocsMap.get(resolvedDoc);
				if (mappedUserDocs == null) {
					mappedUserDocs = new ArrayList<>(5);
					resolvedDocsMap.put(resolvedDoc, mappedUserDocs);
				}
				mappedUserDocs.add(mappedUserDoc);
			} else {
				ExtraUserDocument extraDoc = (ExtraUserDocument) userDoc;
				extraDocs.add(extraDoc);
				missingDescriptions |= extraDoc.getDescription() == null;
			}
		}

		boolean everyResolvedDocumentMapped = true;
		// When all categories are required, the flag stays true without any check. Otherwise, take
		// sets {A} and {B} where only A has uploads: B is missing from resolvedDocsMap, so the
		// flag turns false. The break leaves only the inner loop, but the flag never returns to
		// true.
		if (!resolvedCategories.isAllRequired()) {
			// a resolved document without any mapped user document sets everyResolvedDocumentMapped to false
			for (Set<ResolvedDocument> resolvedDocuments  : resolvedCategories.getResolvedMap().values()) {
				for (ResolvedDocument resolvedDocument : resolvedDocuments) {
					if (!resolvedDocsMap.containsKey(resolvedDocument)) {
						everyResolvedDocumentMapped = false;
						break;
					}
				}
			}

		}

		return new DocumentStoreIndex(resolvedCategories, userDocs, resolvedDocsMap, extraDocs, totalSize, missingDescriptions, everyResolvedDocumentMapped);
	}

	@NonNull
	public List<UserDocument> getAllUserDocuments() {
		return userDocs;
	}

	public long getTotalSize() {
		return totalSize;
	}

	@NonNull
	public List<MappedUserDocument> getResolvedUserDocs(ResolvedDocument document) {

		// A resolved document without uploads gets an immutable empty list rather than null.
		return resolvedDocsMap.getOrDefault(document, Collections.emptyList());
	}

	public ResolvedCategories getResolvedCategories() {
		return resolvedCategories;
	}

	@NonNull
	public List<ExtraUserDocument> getExtraDocs() {
		return extraDocs;
	}

	public boolean hasMissingDescriptions() {
		return missingDescriptions;
	}

	public boolean isEveryResolvedDocumentMapped() {
		return everyResolvedDocumentMapped;
	}
}
