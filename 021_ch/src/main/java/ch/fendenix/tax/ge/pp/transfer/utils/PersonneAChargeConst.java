/*
 * Holds the string keys and numeric amounts shared by the dependent-person module as public static
 * fields. Callers read them directly, and no instance is needed.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

/**
 * Classe utilisée pour définir toutes les constantes utiles dans l'écriture du module de personne à charge
 */
public final class PersonneAChargeConst {

	/**
	 * Keys are compared by content, so callers must use these exact spellings, including case.
	 */
	public static String BAREM_ICC = "baremeICC";
	public static String BAREM_IFD = "baremeIFD";
	public static String CHARGE_ICC = "chargeICC";
	public static String CHARGE_IFD = "chargeIFD";
	public static String DED_6125_CFICC = "Ded6125CFICC";
	public static String DED_5215_ICC = "Ded5215ICC";
	public static String DED_5150_ICC = "Ded5150ICC";
	public static String DED_6120_IFD = "Ded6120IFD";
	public static String DED_5200_IFD = "Ded5200IFD";
	public static String REDUCTION_POUR_BAREME_PARENTAL = "ReducPourBaremeParental";
	public static String NOMBRE_DEDUCTION_ENTIERE = "NombreDeductionEntiere";
	public static String NOMBRE_DEMI_DEDUCTION = "NombreDemiDeduction";

	/**
	 * Amounts are held as long; nothing in this class ties them to a unit.
	 */
	public static long REVENU_TRANCHE_1 = 16346;
	public static long REVENU_TRANCHE_2 = 24520;
	public static long FORTUNE_TRANCHE_1 = 93282;

}
