package ch.fendenix.tax.common.integration;

import java.io.Serializable;

/**
 * Identifies one tax session; it is Serializable and declares a public clone so a copy can be
 * stored or passed separately.
 */
public interface DvbTaxIdentification extends Serializable{
	public boolean isDemoMode();
	public int getSteuerjahr();
	/**
	 * True when the session works on a tax dossier (online only); false by default.
	 */
	public default boolean isSteuerDossierMode() {
		return false;
	}
	public Object clone() throws CloneNotSupportedException;
}
