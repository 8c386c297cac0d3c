/*
 * Enum of property keys: each constant's key() returns a fixed prefix plus its own name, so
 * ANNEE_PERIODE yields AEL.AFC.P1.DECLAPP.ANNEE_PERIODE.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

public enum ProprieteDeclaPPKey {
	ANNEE_PERIODE,
	ID_ASSUJ,
	ID_DEMANDE_AFC,
	DATE_PERIODE_DEBUT,
	DATE_PERIODE_FIN,
	NUMERO_CONTRIBUABLE,
	NUMERO_REFERENCE,
	NUMERO_REFERENCE_CONJOINT;

	private final String key = "AEL.AFC.P1.DECLAPP."+name();

	public String key() {
		return key;
	}
}
