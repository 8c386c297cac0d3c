/*
 * Splits a five-part persistence key, separated by ';', into a document name, a document
 * laufnummer, a ziffer-zelle pair, a data type code and a cell laufnummer. It also keeps the raw
 * key and the raw laufnummer strings. The placeholders '#' and '?' carry no number, so the parsed
 * laufnummer stays null for them. updateLnDocument can later turn '?' and null into 1. Instances
 * come only from valueOf.
 */
package ch.fendenix.tax.ge.pp.engine.dto;

public final class DokumentZifferZellenDTO {
	private static final String PKEY_SEP = ";";
	private static final String ZIFFER_ZELLE_SEP = "-";

	private static final String MULTIPLE_OCCURENCE_PLACEHOLDER = "#";
	private static final String SINGLE_OCCURENCE_PLACEHOLDER = "?";

	private String ziffer;

	private String zelle;

	private String stringLnDocument;
	private String stringLnZelle;

	private String codeDatentyp;

	private String document;

	private String persistenceKey;

	private Integer lnZelle = null;
	private Integer lnDocument = null;

	private boolean importPrevious = false;

	/**
	 * Private, so the only way to get an instance is through valueOf, which fills every parsed
	 * field.
	 */
	private DokumentZifferZellenDTO() {
		super();
	}

	public static DokumentZifferZellenDTO valueOf(String persistenceKey) {
		return valueOf(persistenceKey, false);
	}

	/**
	 * Example: "F1;2;100-3;N;#" gives document "F1", lnDocument 2, ziffer "100", zelle "3",
	 * codeDatentyp "N" and lnZelle null. String.split drops trailing empty tokens, so
	 * "F1;2;100-3;N;" has four tokens and is rejected. A third token with more than one '-', such
	 * as "1-2-3", is rejected too.
	 */
	public static DokumentZifferZellenDTO valueOf(String persistenceKey, boolean importPrevious) {
		if (persistenceKey == null) {
			throw new NullPointerException("persistence key or template cannot be null");
		}
		String[] tokens = persistenceKey.split(PKEY_SEP);
		if (tokens.length != 5) {
			throw new IllegalArgumentException("Not a valid pkey (invalid token count): " + persistenceKey);
		}
		DokumentZifferZellenDTO zifferZellenDTO = new DokumentZifferZellenDTO();
		zifferZellenDTO.persistenceKey = persistenceKey;
		zifferZellenDTO.document = tokens[0];
		String stringLnDocument = tokens[1];
		zifferZellenDTO.stringLnDocument = stringLnDocument;
		zifferZellenDTO.lnDocument = parseLN(stringLnDocument);
		String zifferZelle = tokens[2];
		String[] tokenZZ = zifferZelle.split(ZIFFER_ZELLE_SEP);
		if (tokenZZ.length != 2) {
			throw new IllegalArgumentException("Not a valid pkey (invalid ZZ token count): " + persistenceKey);
		}
		zifferZellenDTO.ziffer = tokenZZ[0];
		zifferZellenDTO.zelle = tokenZZ[1];
		zifferZellenDTO.codeDatentyp = tokens[3];
		String stringLnZelle = tokens[4];
		zifferZellenDTO.stringLnZelle = stringLnZelle;
		zifferZellenDTO.lnZelle = parseLN(stringLnZelle);
		zifferZellenDTO.importPrevious = importPrevious;
		return zifferZellenDTO;
	}

	/**
	 * Parses the String ln. Placeholders (encoded as # for multiple occurrence and ? for single occurrence)
	 * have no defined laufnummer, so no number is parsed for them.
	 *
	 * @param stringLn
	 * @return input parsed in an int or null if it is a placeholder
	 */
	private static Integer parseLN(String stringLn) {
		// The assert only runs with assertions enabled. Otherwise null fails both placeholder
		// checks and Integer.parseInt then throws NumberFormatException.
		assert stringLn != null;
		if (SINGLE_OCCURENCE_PLACEHOLDER.equals(stringLn) ||
			MULTIPLE_OCCURENCE_PLACEHOLDER.equals(stringLn)) {
			return null;
		}

		// Any other text that is not a plain integer, including one with surrounding spaces,
		// throws NumberFormatException out of valueOf.
		return Integer.parseInt(stringLn);
	}

	public String getDocument() {
		return document;
	}

	public String getZiffer() {
		return ziffer;
	}

	public String getZelle() {
		return zelle;
	}

	public String getStringLnDocument() {
		return stringLnDocument;
	}

	public String getStringLnZelle() {
		return stringLnZelle;
	}

	public String getCodeDatentyp() {
		return codeDatentyp;
	}

	public String getPersistenceKey() {
		return persistenceKey;
	}

	public Integer getLnZelle() {
		return lnZelle;
	}

	public Integer getLnDocument() {
		return lnDocument;
	}

	/**
	 * Rebuilt from the two parsed parts, so for a parsed key it equals the key's third token, for
	 * example "100-3".
	 */
	public String getZifferZelle() {
		return ziffer + '-' + zelle;
	}

	public boolean isImportPrevious() {
		return importPrevious;
	}

	public void setStringLnDocument(String stringLnDocument) {
		this.stringLnDocument = stringLnDocument;
	}

	public void setStringLnZelle(String stringLnZelle) {
		this.stringLnZelle = stringLnZelle;
	}

	public void setLnZelle(Integer lnZelle) {
		this.lnZelle = lnZelle;
	}

	public void setLnDocument(Integer lnDocument) {
		this.lnDocument = lnDocument;
	}

	/**
	 * {@link #SINGLE_OCCURENCE_PLACEHOLDER} in the string laufnummern and
	 * missing laufnummern are replaced by 1
	 */
	public void updateLnDocument() {
		// Only '?' is rewritten in the string forms; '#' stays as it is. The numeric laufnummern
		// become 1 for either placeholder, because parseLN left both as null.
		if (SINGLE_OCCURENCE_PLACEHOLDER.equals(getStringLnZelle())) {
			setStringLnZelle("1");
		}
		if (SINGLE_OCCURENCE_PLACEHOLDER.equals(getStringLnDocument())) {
			setStringLnDocument("1");
		}
		if (getLnDocument() == null) {
			setLnDocument(1);
		}
		if (getLnZelle() == null) {
			setLnZelle(1);
		}
	}
}
