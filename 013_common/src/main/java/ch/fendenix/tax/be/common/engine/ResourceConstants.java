/*
 * Names the data resources that are looked up through DataResource.get. The calculation items here
 * pass GEMEINDE, WAEHRUNGEN and WAEHRUNGS_KURS as the resource name, so changing a value breaks
 * every lookup keyed by it.
 */
package ch.fendenix.tax.be.common.engine;

public final class ResourceConstants {

	public static final String GEMEINDE = "gemeinde";
	public static final String GEMEINDE_PRO_KANTON = "gemeindeProKanton";
	public static final String KANTON = "kanton";
	public static final String TARIF = "tarif";
	public static final String WAEHRUNGEN = "waehrungen";
	public static final String WAEHRUNGS_KURS = "waehrungskurs";
	public static final String WAEHRUNGEN_ISO_CODES = "waehrungenIsoCodes";
	public static final String CONSTANTS = "constants";
	public static final String CONFIGURATIONS = "configurations";
	public static final String STEUERSATZ = "steuersatz";
	public static final String VALOR = "valor";
	public static final String BRANCHEN = "branchen";
	public static final String KANTONSSTEUERRABATT = "kantonssteuerrabatt";
	public static final String GEMEINDE_ADRESSEN = "gemeindeAdressen";
	public static final String MIETWERT_BUND ="mietwertBund";

	/**
	 * Private, so this holder of constants is never instantiated.
	 */
	private ResourceConstants() {
	}

}
