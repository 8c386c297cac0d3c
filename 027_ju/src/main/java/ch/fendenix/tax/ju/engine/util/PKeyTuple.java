/*
 * Identifies a form position by document, ziffer and zelle. The constructor checks each part
 * against its pattern, so every instance is well formed. The hash is computed once from the three
 * strings, and equals compares it before comparing the strings.
 */
package ch.fendenix.tax.ju.engine.util;

import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PKeyTuple {
	/**
	 * A tuple with this document is intern; the diagnostic visitor allows it only as the first
	 * template of an item.
	 */
	public static final String INTERN_PKEY_DOCUMENT = "9999";
	public static final Pattern DOCUMENT_PTN = Pattern.compile("\\d{4}");
	/**
	 * A ziffer is one or more letters or digits followed by optional dot-number parts, for example
	 * 12 or 3.1.2. Its groups are non-capturing, so PKey and PKeyTemplate keep their group
	 * numbers.
	 */
	public static final Pattern ZIFFER_PTN = Pattern.compile("\\p{Alnum}+(?:\\.\\d+)*");
	public static final Pattern ZELLE_PTN = Pattern.compile("\\d+");

	public final String dokument;
	public final String ziffer;
	public final String zelle;
	private final int hashcode;

	public PKeyTuple(String dokument, String ziffer, String zelle) {
		if (dokument == null) {
			throw new NullPointerException("Document cannot be null.");
		}
		if (ziffer == null) {
			throw new NullPointerException("Ziffer cannot be null");
		}
		if (zelle == null) {
			throw new NullPointerException("Zelle cannot be null");
		}
		// These are full-string matches, and later comparison is textual, so zelle 05 and 5 both
		// pass here but form different tuples.
		if (!DOCUMENT_PTN.matcher(dokument).matches()) {
			throw new IllegalArgumentException("Invalid document: " + dokument);
		}
		if (!ZIFFER_PTN.matcher(ziffer).matches()) {
			throw new IllegalArgumentException("Invalid ziffer: " + ziffer);
		}
		if (!ZELLE_PTN.matcher(zelle).matches()) {
			throw new IllegalArgumentException("Invalid zelle: " + zelle);
		}
		this.dokument = dokument;
		this.ziffer = ziffer;
		this.zelle = zelle;
		this.hashcode = new HashCodeBuilder(1847723879, 1545624253)
			.append(dokument)
			.append(ziffer)
			.append(zelle)
			.build();
	}

	public String toExternalForm() {
		return dokument + ';' + ziffer + '-' + zelle;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append("dokument", dokument)
			.append("ziffer", ziffer)
			.append("zelle", zelle)
			.build();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PKeyTuple)) {
			return false;
		}
		PKeyTuple that = (PKeyTuple) obj;
		return this.hashcode == that.hashcode
			&& this.dokument.equals(that.dokument)
			&& this.ziffer.equals(that.ziffer)
			&& this.zelle.equals(that.zelle);
	}

	public boolean isIntern() {
		return INTERN_PKEY_DOCUMENT.equals(dokument);
	}

	@Override
	public int hashCode() {
		return this.hashcode;
	}
}
