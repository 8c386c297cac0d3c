/*
 * Subclass of the common tax rate DTO that adds three string code constants and passes its
 * constructor arguments unchanged to the parent.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import ch.fendenix.tax.common.transfer.dto.SteuertarifDTO;

/**
 * Erweiterung des Steuertarifs aus der common
 */
public class BESteuertarifDTO extends SteuertarifDTO {
	/**
	 * The three codes are only declared here; nothing in this class reads them.
	 */
	public static final String EINKOMMEN_KANTON = "BSTE";
	public static final String VERMOEGEN = "BSTV";
	public static final String EINKOMMEN_BUND = "DBSE";

	public BESteuertarifDTO(
			long steuerbaresEinkommen,
			double einfacheSteuer,
			double zuschlag) {
		super(steuerbaresEinkommen, einfacheSteuer, zuschlag);
	}
}
