/*
 * Value object that pairs a justificatif with its translated label and serves as the element of
 * the document sets built while resolving categories. The hash code is computed once from the
 * label and the justificatif. Equality requires the same label and the very same justificatif
 * instance.
 */
package ch.fendenix.tax.ge.pp.justificatifs;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResolvedDocument {
	private final Justificatif docType;

	private final String label;

	private final int hashcode;

	ResolvedDocument(@Nonnull Justificatif docType, @Nonnull String label) {
		if (docType == null) throw new NullPointerException("Document type cannot be null.");
		if (label == null) throw new NullPointerException("USer label cannot be null.");
		this.docType = docType;
		this.label = label;
		// All fields are final, so the hash cached here stays consistent with equals.
		hashcode = new HashCodeBuilder(1387593157, 1470156487).append(label).append(docType).build();
	}

	@Nonnull
	public String getLabel() {
		return label;
	}

	@Nonnull
	public Justificatif getDocType() {
		return docType;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ResolvedDocument) {
			ResolvedDocument that = (ResolvedDocument) obj;
			// comparaison rapide du hashcode avant celle des champs
			return this.hashcode == that.hashcode && this.label.equals(that.getLabel())
					&& this.docType == that.getDocType();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}
}
