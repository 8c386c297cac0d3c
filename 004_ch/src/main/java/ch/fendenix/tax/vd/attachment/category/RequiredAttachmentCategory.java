package ch.fendenix.tax.vd.attachment.category;

import javax.annotation.Nonnull;

/**
 * List of root category to ask for attachments. Other categories are derived from one of this clusters
 */
public enum RequiredAttachmentCategory {

    /**
     * Revenus indépendants
     */
    REVENU_INDEPENDENT("attachments.category.indipendent"),

    /**
     * Titres
     */
    ETAT_TITRES("attachments.category.etatTitres");

    /**
     * Resource bundle key.
     */
    private final String key;

    /**
     * Resource bundle add on LMKs of directly nested sub-LMKs inside table
     */
    private final String[] addOnsLmk;

    /**
     * The add-on LMKs are optional. When none are given, resolution builds one simple group
     * instead of one group per table row.
     */
    RequiredAttachmentCategory(String key, String... addOns) {
        assert key != null && addOns != null;
        this.key = key;
        this.addOnsLmk = addOns;
    }

    @Nonnull
    public String getKey() {
        return key;
    }

    @Nonnull
    public String[] getAddOnsLmk() {
        // Returns the internal array itself, so a caller that changes it changes the enum
        // constant.
        return addOnsLmk;
    }
}
