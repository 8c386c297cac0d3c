package ch.fendenix.tax.ge.pp.transfer.dto;

/**
 * Ein Eintrag im Valoren-Verzeichnis.
 */
public class GeValorDTO {

	/**
	 * Tells whether the tax value is per piece or in percent.
	 */
	public enum QuotationType {
		PIECE,
		PERCENT
	}


	/**
	 * Each type carries a numeric code used by forCode.
	 */
	public enum Type {
		ACTION(1),
		OBLIGATION(2),
		DIVERS(3);

		private final long code;

		Type(long code) {
			this.code = code;
		}

		/**
		 * Linear search over the three values; an unknown code throws instead of returning null.
		 */
		public static Type forCode(long code) {
			for (Type type : Type.values()) {
				if (type.code == code) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown share type: " + code);
		}
	}

	private final long nummer;
	private final Type type;
	private final String bezeichnung;
	private final double steuerwert;
	private final QuotationType quotationType;
	private final double zins;
	private final boolean chf;
	private final double ertrag;
	private final boolean vstUnterliegend;
	private final boolean anwendbar;

	public GeValorDTO(
		long nummer,
		Type type,
		String bezeichnung,
		double steuerwert,
		QuotationType quotationType,
		double zins,
		boolean chf,
		double ertrag,
		boolean vstUnterliegend,
		boolean anwendbar
	) {
		this.anwendbar = anwendbar;
		// Only the description and quotation type are checked for null; type may be null, and
		// getRevenuParAction then takes the non-obligation branch.
		if (bezeichnung == null) {
			throw new NullPointerException("Description cannot be null.");
		}
		if (quotationType == null) {
			throw new NullPointerException("Quotation type cannot be null.");
		}

		this.nummer = nummer;
		this.type = type;
		this.bezeichnung = bezeichnung;
		this.steuerwert = steuerwert;
		this.quotationType = quotationType;
		this.zins = zins;
		this.chf = chf;
		this.ertrag = ertrag;
		this.vstUnterliegend = vstUnterliegend;
	}

	/**
	 * Die Aktiennummer aus dem Valoren-Verzeichnis.
	 */
	public long getNummer() {
		return nummer;
	}

	/**
	 * Der Aktientyp.
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Die Bezeichnung des Wertes.
	 */
	public String getBezeichnung() {
		return bezeichnung;
	}

	/**
	 * Der aktuelle Steuerwert. Ist entweder eine Stückzahl oder eine Prozentzahl.
	 */
	public double getSteuerwert() {
		return steuerwert;
	}

	/**
	 * Der Notierungstyp: Stückzahl oder Prozentzahl.
	 */
	public QuotationType getQuotationType() {
		return quotationType;
	}

	/**
	 * Der aktuelle Zinssatz des Wertes.
	 */
	public double getZins() {
		return zins;
	}

	/**
	 * Notierung in CHF
	 */
	public boolean isChf() {
		return chf;
	}

	/**
	 * Der Ertrag des Wertes.
	 */
	public double getErtrag() {
		return ertrag;
	}

	/**
	 * Verrechnungssteuerpflichtig?
	 */
	public boolean isVstUnterliegend() {
		return vstUnterliegend;
	}

	/**
	 * Ist eine Berechnung für diesen Wert anwendbar?
	 */
	public boolean isAnwendbar() {
		return anwendbar;
	}
}
