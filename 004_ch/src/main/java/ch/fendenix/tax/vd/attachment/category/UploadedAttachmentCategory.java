/*
 * Lists the categories an uploaded attachment can be filed under, each with a translation key, an
 * upload key and a numeric sort order; the getters only return these fixed values.
 */
package ch.fendenix.tax.vd.attachment.category;

import javax.annotation.Nonnull;

public enum UploadedAttachmentCategory {
    REVENU_INDEPENDENT_CTB1("attachments.upload.category.indipendent.one", "2.01", 1),
    REVENU_INDEPENDENT_CTB2("attachments.upload.category.indipendent.two", "2.02", 2),
    ETAT_TITRES("attachments.upload.category.etatTitres", "7.01", 3),
    LOTERIE("attachments.upload.category.loterie", "7.05", 4),
    ;

    private final @Nonnull String key;
    private final @Nonnull String uploadKey;
    private int sortOrder;

    UploadedAttachmentCategory(@Nonnull String key, @Nonnull String uploadKey, int sortOrder) {
        assert key != null && uploadKey != null;
        this.sortOrder = sortOrder;
        this.key = key;
        this.uploadKey = uploadKey;
    }

    public @Nonnull String getKey() {
        return key;
    }

    public @Nonnull String getUploadKey() {
        return uploadKey;
    }

    /**
     * The sort orders run 1 to 4 in declaration order, so sorting by them matches ordinal order
     * for the constants listed.
     */
    public @Nonnull int getSortOrder() {
        return sortOrder;
    }

}
