/*
 * Builds a fixed, ordered tree of categories once, at class load. Each entry holds its category,
 * its child entries and the document types whose category equals it, found by scanning every
 * RequiredDocumentType constant. Entries compare and hash by category alone, so a set holds at
 * most one entry per category.
 */
package ch.fendenix.tax.ge.pm.justificatifs;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CategoryTreeEntry implements Serializable {

	private static final long serialVersionUID = 6051526585911044435L;

	@Nonnull
	private final Category category;

	@Nonnull
	private final Set<CategoryTreeEntry> children;

	@Nonnull
	private final Set<RequiredDocumentType> requiredDocumentTypes;

	@Nonnull
	private static final Set<CategoryTreeEntry> ROOT;

	static {

		// The LinkedHashSet keeps insertion order for callers that walk the tree; the root
		// currently has a single entry with no children.
		LinkedHashSet<CategoryTreeEntry> rootCategories = new LinkedHashSet<>();
		rootCategories.add(new CategoryTreeEntry(Category.JUSTIFICATIFS_REQUIS));

		ROOT = Collections.unmodifiableSet(rootCategories);
	}

	@Nonnull
	private static LinkedHashSet<RequiredDocumentType> findJustificatifs(@Nonnull Category category) {

		LinkedHashSet<RequiredDocumentType> requiredDocumentTypes = new LinkedHashSet<>();
		for (RequiredDocumentType requiredDocumentType : RequiredDocumentType.values()) {
			if (requiredDocumentType.getCategory() == category) {
				requiredDocumentTypes.add(requiredDocumentType);
			}
		}
		return requiredDocumentTypes;
	}

	/**
	 * Children are copied into a new ordered set; two children with the same category collapse to
	 * the first one added, since equality is by category.
	 */
	private CategoryTreeEntry(@Nonnull Category category, @Nonnull CategoryTreeEntry... children) {
		this.category = category;

		LinkedHashSet<CategoryTreeEntry> c = new LinkedHashSet<>();
		c.addAll(Arrays.asList(children));
		this.children = c;

		// Computed once per entry and wrapped read-only. For JUSTIFICATIFS_REQUIS this yields all
		// eight document types in declaration order.
		requiredDocumentTypes = Collections.unmodifiableSet(findJustificatifs(category));
	}

	@Nonnull
	public static Set<CategoryTreeEntry> getCategoryTree() {
		return ROOT;
	}

	@Nonnull
	public Category getCategory() {
		return category;
	}

	@Nonnull
	public Set<CategoryTreeEntry> getChildren() {
		return children;
	}

	@Nonnull
	public Set<RequiredDocumentType> getRequiredDocumentTypes() {
		return requiredDocumentTypes;
	}

	@Override
	public boolean equals(final @Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CategoryTreeEntry)) {
			return false;
		}
		CategoryTreeEntry that = (CategoryTreeEntry) o;
		// Category is an enum, so an identity check is exact.
		return category == that.category;
	}

	@Override
	public int hashCode() {
		return category.hashCode();
	}
}
