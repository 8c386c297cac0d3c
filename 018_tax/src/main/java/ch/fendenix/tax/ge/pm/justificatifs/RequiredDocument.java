package ch.fendenix.tax.ge.pm.justificatifs;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A document to be provided together with the tax-declaration.
 */
public class RequiredDocument {

	private final RequiredDocumentType docType;

	/**
	 * Property {@code label} should be used by the presentation layer when displaying the item.
	 */
	private final String label;

	private final int hashcode;

	/**
	 * @param docType
	 * The type of the item.
	 * @param label
	 * The user-visible description.
	 */
	RequiredDocument(@Nonnull RequiredDocumentType docType, @Nonnull String label) {
		// @Nonnull is not enforced at run time, hence the explicit checks.
		if (docType == null) {
			throw new NullPointerException("Document type cannot be null.");
		}
		if (label == null) {
			throw new NullPointerException("USer label cannot be null.");
		}

		this.docType = docType;
		this.label = label;

		// Both fields are final, so the hash is computed once. HashCodeBuilder requires odd seed
		// values.
		this.hashcode = new HashCodeBuilder(1387593157, 1470156487).append(this.label)
			.append(this.docType)
			.build();
	}

	@Nonnull
	public String getLabel() {
		return label;
	}

	@Nonnull
	public RequiredDocumentType getDocType() {
		return docType;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof RequiredDocument) {
			final RequiredDocument that = (RequiredDocument) obj;

			// Comparing the stored hashes first rejects most mismatches cheaply. Equality still
			// requires the same label and the same type.
			return this.hashcode == that.hashcode &&
				this.label.equals(that.getLabel()) &&
				this.docType == that.getDocType();

		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.hashcode;
	}

}
