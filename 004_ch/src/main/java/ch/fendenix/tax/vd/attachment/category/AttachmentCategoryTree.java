/*
 * Defines the fixed category tree that AttachmentCategoryGroup resolves. It is built once in a
 * static block as two root nodes without children. Each node pairs a category with the attachment
 * types whose own category equals it, found by scanning all RequiredAttachmentType values. Nodes
 * are equal when their categories are, so a set of nodes holds each category at most once.
 */
package ch.fendenix.tax.vd.attachment.category;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AttachmentCategoryTree implements Serializable {
    private static final long serialVersionUID = 6051526585911044435L;

    /**
     * The category represented by this node
     */
    @Nonnull
    private final RequiredAttachmentCategory requiredAttachmentCategory;

    /**
     * The list of child categories
     */
    @Nonnull
    private final Set<AttachmentCategoryTree> children;

    /**
     * List of attachments to ask for this category
     */
    @Nonnull
    private final Set<RequiredAttachmentType> attachments;

    ////////////////
    // Root Constant

    /**
     * List of root categories to ask for attachments
     */
    @Nonnull
    private static final Set<AttachmentCategoryTree> ROOT_CATEGORIES;

    static {
        // LinkedHashSet keeps insertion order, so REVENU_INDEPENDENT is resolved before
        // ETAT_TITRES.
        final LinkedHashSet<AttachmentCategoryTree> rootCategories = new LinkedHashSet<>();

        // 0
        rootCategories.add(new AttachmentCategoryTree(RequiredAttachmentCategory.REVENU_INDEPENDENT));

        // 1
        rootCategories.add(new AttachmentCategoryTree(RequiredAttachmentCategory.ETAT_TITRES));

        ROOT_CATEGORIES = Collections.unmodifiableSet(rootCategories);
    }

    ////////////////
    // Constructor

    private AttachmentCategoryTree(@Nonnull RequiredAttachmentCategory requiredAttachmentCategory,
                                   @Nonnull AttachmentCategoryTree... children) {
        this.requiredAttachmentCategory = requiredAttachmentCategory;
        // Children with the same category collapse to one entry, because equality looks only at
        // the category.
        final LinkedHashSet<AttachmentCategoryTree> c = new LinkedHashSet<>();
        c.addAll(Arrays.asList(children));
        this.children = c;

        // Attachments are computed once per node and keep the declaration order of
        // RequiredAttachmentType.
        this.attachments = Collections.unmodifiableSet(findAttachments(requiredAttachmentCategory));
    }

    @Nonnull
    private static LinkedHashSet<RequiredAttachmentType> findAttachments(@Nonnull RequiredAttachmentCategory requiredAttachmentCategory) {
        final LinkedHashSet<RequiredAttachmentType> justificatifs = new LinkedHashSet<>();
        for (RequiredAttachmentType attachment : RequiredAttachmentType.values()) {
            if (attachment.getRequiredAttachmentCategory() == requiredAttachmentCategory) {
                justificatifs.add(attachment);
            }
        }
        return justificatifs;
    }

    @Nonnull
    public static Set<AttachmentCategoryTree> getCategoryTree() {
        return ROOT_CATEGORIES;
    }

    /*/////////////
    // Getter */

    @Nonnull
    public RequiredAttachmentCategory getRequiredAttachmentCategory() {
        return requiredAttachmentCategory;
    }

    @Nonnull
    public Set<AttachmentCategoryTree> getChildren() {
        return children;
    }

    @Nonnull
    public Set<RequiredAttachmentType> getAttachments() {
        return attachments;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof AttachmentCategoryTree)) return false;

        AttachmentCategoryTree that = (AttachmentCategoryTree) o;

        // Children and attachments are ignored here; the attachments follow from the category
        // anyway.
        if (requiredAttachmentCategory != that.requiredAttachmentCategory) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return requiredAttachmentCategory.hashCode();
    }
}
