/*
 * Holds the data for one barcode entry: form, ziffer-zelle, format, key, two laufnummern and a
 * warning flag. At construction the raw value is turned into text by BarcodeValueMarshaller,
 * according to the PKeyType found for the format string. Equality, hashing and ordering depend on
 * the key alone. The static encode method escapes text for XML content.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay;

import ch.fendenix.tax.ge.pp.transfer.utils.BarcodeValueMarshaller;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyType;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Item containing the data to create the barcode.
 *
 */
public class BarcodeItem implements Comparable {

	private String formular;

	private String zifferZelle;

	private String format;

	private Object value;

	private String key;

	private final boolean isWarning;

	private final Integer docLaufNummer;
	private final Integer zellenLaufNummer;

	/**
	 * Create a new instance of BarcodeItem.
	 *
	 * @param formular
	 * @param zifzel
	 * @param format
	 * @param val
	 * @param key
	 * @param lnDok
	 * @param lnZelle
	 * @param isWarning
	 */
	public BarcodeItem(String formular, String zifzel, String format, Object val, String key, Integer lnDok, Integer lnZelle, boolean isWarning) {
		this.zifferZelle = zifzel;
		this.format = format;
		this.formular = formular;
		this.key = key;
		this.docLaufNummer = lnDok;
		this.zellenLaufNummer = lnZelle;
		this.isWarning = isWarning;

		// The format string chooses the PKeyType that steers marshalling. The stored value is
		// therefore the marshalled text, not the object that was passed in.
		this.value = new BarcodeValueMarshaller().marshall(val, PKeyType.forIdentifier(format));
	}

	@Override
	public int compareTo(final Object toCompare) {
		int retvalue = 0;
		if (this.getKey() != null && ((BarcodeItem) toCompare).getKey() != null) {
			retvalue = this.getKey().compareTo(((BarcodeItem) toCompare).getKey());

		}
		return retvalue;

	}

	@Override
	public int hashCode() {
		// Only the key is hashed, which matches equals: two items with the same key are equal and
		// share a hash, whatever their values.
		return new HashCodeBuilder(17, 31). // two prime numbers
			append(this.getKey()).
			toHashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		BarcodeItem barcodeItem = (BarcodeItem) obj;
		return new EqualsBuilder().
			append(this.getKey(), barcodeItem.getKey()).
			isEquals();
	}

	/**
	 * Encode the string for XML content.
	 *
	 * @param parm
	 * @return encoded string
	 */
	public static String encode(final String parm) {

		// A null parm throws NullPointerException here. An empty string comes back empty.
		StringBuffer buf = new StringBuffer(parm);

		int index = 0;

		// Ampersands are escaped first so the entities added afterwards are not escaped a second
		// time; index steps past each new "&amp;" so it is not matched again.
		for (int i = 0; i < buf.length(); i++) {
			if (buf.toString().indexOf("&", index) != -1) {
				buf.replace(buf.toString().indexOf("&", index), buf.toString().indexOf("&", index) + 1, "&amp;");
				index = buf.toString().indexOf("&", index) + 1;
			}
		}
		// Each remaining loop replaces the first match until none is left. This ends because no
		// inserted entity contains the character being searched for. Example: "a<b" becomes
		// "a&lt;b", and "&" alone becomes "&amp;".
		while (buf.toString().indexOf("'") != -1) {
			buf.replace(buf.toString().indexOf("'"), buf.toString().indexOf("'") + 1, "&apos;");
			index = buf.toString().indexOf("'") + 1;
		}
		while (buf.toString().indexOf("<") != -1) {

			buf.replace(buf.toString().indexOf("<"), buf.toString().indexOf("<") + 1, "&lt;");
			index = buf.toString().indexOf("<") + 1;
		}
		while (buf.toString().indexOf(">") != -1) {
			buf.replace(buf.toString().indexOf(">"), buf.toString().indexOf(">") + 1, "&gt;");
			index = buf.toString().indexOf(">") + 1;
		}
		while (buf.toString().indexOf("\"") != -1) {
			buf.replace(buf.toString().indexOf("\""), buf.toString().indexOf("\"") + 1, "&quot;");
			index = buf.toString().indexOf("\"") + 1;
		}

		return buf.toString();
	}

	public String getZifferZelle() {
		return zifferZelle;
	}

	public void setZifferZelle(String zifZel) {
		this.zifferZelle = zifZel;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormular() {
		return formular;
	}

	public void setFormular(String formular) {
		this.formular = formular;
	}

	/**
	 * The cast holds for values set in the constructor, because the marshaller's result is
	 * assigned to a String field in BarcodeElement.
	 */
	public String getValue() {
		return (String) value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isWarning() {
		return isWarning;
	}

	public Integer getDocLaufNummer() {
		return docLaufNummer;
	}

	public Integer getZellenLaufNummer() {
		return zellenLaufNummer;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
