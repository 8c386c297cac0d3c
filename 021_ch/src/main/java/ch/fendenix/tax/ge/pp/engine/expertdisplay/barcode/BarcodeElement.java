/*
 * Holds the data for one barcode field. The raw value is marshalled to text at construction,
 * according to the PKeyType of its format. Every field except zifferZelle is final. The two
 * package-level methods split the ziffer-zelle into its first and second part. The separator used
 * is the first of '-', '_' or '*' that the code contains.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay.barcode;

import ch.fendenix.tax.ge.pp.transfer.utils.BarcodeValueMarshaller;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyType;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.util.StringTokenizer;

/**
 * Element containing the data to create the barcode.
 *
 */
public class BarcodeElement {

	private String zifferZelle;

	private final String format;

	private final String value;

	private final String key;

	private final boolean isWarning;

	private final Integer docLaufNummer;
	private final Integer zellenLaufNummer;
	private final String formular;

	/**
	 * Create a new instance of BarcodeElement.
	 *
	 * @param document
	 * @param zifzel
	 * @param theFormat
	 * @param val
	 * @param theKey
	 * @param lnDok
	 * @param lnZelle
	 * @param isAWarning
	 */
	public BarcodeElement(String document, String zifzel, String theFormat, Object val, String theKey, Integer lnDok, Integer lnZelle,
						  boolean isAWarning) {
		this.zifferZelle = zifzel;
		this.format = theFormat;
		this.formular = document;
		this.key = theKey;
		this.docLaufNummer = lnDok;
		this.zellenLaufNummer = lnZelle;
		this.isWarning = isAWarning;

		// The format chooses the PKeyType, so the same raw value can produce different text under
		// different formats.
		this.value = new BarcodeValueMarshaller().marshall(val, PKeyType.forIdentifier(theFormat));
	}

	/**
	 * Example: "100-3" gives "100". With no separator, the whole code is returned. '-' is checked
	 * first, so in "1_2-3" the '-' decides and the result is "1_2". A null ziffer-zelle throws
	 * NullPointerException.
	 */
	String getCodeF() {
		String code = getZifferZelle();
		StringTokenizer token;
		if (code.indexOf('-') != -1) {
			token = new StringTokenizer(code, "-");
		} else if (code.indexOf('_') != -1) {
			token = new StringTokenizer(code, "_");
		} else if (code.indexOf('*') != -1) {
			token = new StringTokenizer(code, "*");
		} else {
			return code;
		}
		return token.nextToken();
	}

	/**
	 * Example: "100-3" gives "3". With no separator, the whole code is returned, the same as
	 * getCodeF. StringTokenizer skips empty tokens, so "100-" makes the second nextToken throw
	 * NoSuchElementException.
	 */
	String getCodeC() {
		String code = getZifferZelle();
		StringTokenizer token;
		if (code.indexOf('-') != -1) {
			token = new StringTokenizer(code, "-");
		} else if (code.indexOf('_') != -1) {
			token = new StringTokenizer(code, "_");
		} else if (code.indexOf('*') != -1) {
			token = new StringTokenizer(code, "*");
		} else {
			return code;
		}
		token.nextToken();
		return token.nextToken();
	}

	public String getFormular() {
		return formular;
	}

	public String getZifferZelle() {
		return zifferZelle;
	}

	public void setZifferZelle(String zifferZelle) {
		this.zifferZelle = zifferZelle;
	}

	public String getFormat() {
		return format;
	}

	public Object getValue() {
		return value;
	}

	public String getKey() {
		return key;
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
}
