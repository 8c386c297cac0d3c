/*
 * Holds one document to upload: its type, the translated label shown to the user, and the
 * data-model key of its state item. The hash is computed once from label and type, and equality
 * uses only those two. So entries from different rows that end up with the same label and type
 * count as one in a set.
 */
package ch.fendenix.tax.vd.attachment.category;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AttachmentEntry {
    private final RequiredAttachmentType docType;
    private final String label;
    private final String dataModelKey;
    private final int hashcode;

    AttachmentEntry(@Nonnull RequiredAttachmentType docType, @Nonnull String label, @Nonnull String dataModelKey) {
        if (docType == null) {
            throw new NullPointerException("Document type cannot be null.");
        }
        if (label == null) {
            throw new NullPointerException("User label cannot be null.");
        }

        this.docType = docType;
        this.label = label;
        // dataModelKey takes no part in the hash or in equality.
        this.hashcode = new HashCodeBuilder(1387593157, 1470156487).append(label).append(docType).build();
        this.dataModelKey = dataModelKey;
    }

    @Nonnull
    public String getLabel() {
        return label;
    }

    @Nonnull
    public RequiredAttachmentType getDocType() {
        return docType;
    }

    @Nonnull
    public String getDataModelKey() {
        return dataModelKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AttachmentEntry) {
            AttachmentEntry that = (AttachmentEntry) obj;
            // Comparing the cached hashes first rejects entries with different hashes before the
            // string comparison.
            return this.hashcode == that.hashcode && this.label.equals(that.getLabel()) && this.docType == that.getDocType();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hashcode;
    }
}
