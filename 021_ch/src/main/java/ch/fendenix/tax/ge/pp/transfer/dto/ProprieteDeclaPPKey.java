/*
 * Declaration property keys, each built from the constant name.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

/**
 * Declaration specific properties
 */
public enum ProprieteDeclaPPKey {
	ANNEE_PERIODE,
	ID_ASSUJ,
	ID_DEMANDE_AFC,
	DATE_PERIODE_DEBUT,
	DATE_PERIODE_FIN,
	NUMERO_CONTRIBUABLE,
	NUMERO_REFERENCE,
	NUMERO_REFERENCE_CONJOINT;

	/**
	 * For example, ANNEE_PERIODE yields "AEL.AFC.P1.DECLAPP.ANNEE_PERIODE".
	 */
	private final String key = "AEL.AFC.P1.DECLAPP." + name();

	public String key() {
		return key;
	}
}
