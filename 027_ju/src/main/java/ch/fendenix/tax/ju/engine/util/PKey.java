/*
 * Holds one concrete persistence key, made of a tuple, a value type and two optional indexes, and
 * converts it to and from the text form dokument;ziffer-zelle;TYPE[;lnDokument[;lnZelle]]. parse
 * matches that text and hands the parts to the constructor. The constructor checks the indexes,
 * precomputes the hash and builds the external form once. The fields are final, so equals and
 * hashCode can rely on the cached hash.
 */
package ch.fendenix.tax.ju.engine.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.checkerframework.checker.nullness.qual.NonNull;

public class PKey {
	/**
	 * The sub-patterns contain only non-capturing groups, so groups 1 to 6 are document, ziffer,
	 * zelle, type name, lnDokument and lnZelle, and lnZelle can only appear after lnDokument. For
	 * example, 1234;5.1-2;N;3;4 yields indexes 3 and 4.
	 */
	private static final Pattern PTN = Pattern.compile(String.format("(%s);(%s)-(%s);(\\w+)(?:;([0-9]+)(?:;([0-9]+))?)?",
		PKeyTuple.DOCUMENT_PTN, PKeyTuple.ZIFFER_PTN, PKeyTuple.ZELLE_PTN));

	public final PKeyTuple pkTuple;
	public final PKeyType pkType;
	public final int lnDokument;
	public final int lnZelle;
	private final String externalForm;
	private final int hashcode;

	public PKey(@NonNull PKeyTuple pkTuple, @NonNull PKeyType pkType, int lnDokument, int lnZelle) {
		if (pkTuple == null) {
			throw new NullPointerException("PKey tuple cannot be null.");
		}
		if (pkType == null) {
			throw new NullPointerException("PKey type cannot be null.");
		}
		// Zero means no index, and a cell index needs a document index: (0, 2) is rejected while
		// (3, 0) and (3, 2) pass.
		if (lnDokument < 0 || lnZelle < 0 || (lnZelle != 0 && lnDokument == 0)) {
			throw new IllegalArgumentException(String.format("Invalid indexes: lnDokument=%d, lnZelle=%d", lnDokument,
				lnZelle));
		}
		this.pkTuple = pkTuple;
		this.pkType = pkType;
		this.lnDokument = lnDokument;
		this.lnZelle = lnZelle;

		hashcode = new HashCodeBuilder(1659544927, 1807972489)
			.append(pkTuple)
			.append(pkType)
			.append(lnDokument)
			.append(lnZelle)
			.build();
		StringBuilder sb = new StringBuilder(pkTuple.dokument + ";" + pkTuple.ziffer + "-" + pkTuple.zelle + ";" + pkType);
		// Zero indexes are left out, so parsing 1234;5.1-2;N;0 gives the external form
		// 1234;5.1-2;N.
		if (lnDokument > 0) {
			sb.append(";").append(lnDokument);
		}
		if (lnZelle > 0) {
			assert lnDokument > 0;
			sb.append(";").append(lnZelle);
		}
		this.externalForm = sb.toString();
	}


	/**
	 * Parst einen Persistence-Key-String in seiner externen Form
	 */
	public static PKey parse(String pKey) {
		if (pKey == null) {
			throw new NullPointerException("Persistence key string cannot be null");
		}
		Matcher m = PTN.matcher(pKey);
		if (!m.matches()) {
			throw new IllegalArgumentException("Cannot parse persistence key string: " + pKey);
		}
		PKeyTuple tuple = new PKeyTuple(
			m.group(1), m.group(2), m.group(3));
		// valueOf throws IllegalArgumentException for a name that is not in PKeyType; parseInt
		// throws NumberFormatException for digit strings beyond the int range.
		PKeyType pkType = PKeyType.valueOf(m.group(4));
		int lnDokument;
		int lnZelle;
		String lnDokumentStr = m.group(5);
		if (lnDokumentStr != null) {
			lnDokument = Integer.parseInt(lnDokumentStr);
			String lnZelleStr = m.group(6);
			lnZelle = (lnZelleStr != null) ? Integer.parseInt(lnZelleStr) : 0;
		} else {
			assert m.group(6) == null;
			lnDokument = 0;
			lnZelle = 0;
		}
		return new PKey(tuple, pkType, lnDokument, lnZelle);
	}

	public String toExternalForm() {
		return externalForm;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PKey) {
			PKey that = (PKey) obj;
			return hashcode == that.hashcode
				&& pkTuple.equals(that.pkTuple)
				&& pkType == that.pkType
				&& lnDokument == that.lnDokument
				&& lnZelle == that.lnZelle;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append("pkTuple", pkTuple)
			.append("pkType", pkType)
			.append("lnDokument", lnDokument)
			.append("lnZelle", lnZelle)
			.toString();
	}
}
