/*
 * Extends SteuertarifDTO by passing steuerbaresEinkommen, einfacheSteuer and zuschlag unchanged to
 * its constructor, and exposes three public String code constants.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import ch.fendenix.tax.common.transfer.dto.SteuertarifDTO;

public class BESteuertarifDTO extends SteuertarifDTO {

	private static final long serialVersionUID = 1L;

	public static final String EINKOMMEN_KANTON = "BSTE";
	public static final String VERMOEGEN = "BSTV";
	public static final String EINKOMMEN_BUND = "DBSE";

	public BESteuertarifDTO(long steuerbaresEinkommen, double einfacheSteuer, double zuschlag) {
		super(steuerbaresEinkommen, einfacheSteuer, zuschlag);
	}
}
