/*
 * Converts the deduction data for dependants between a DeducPersChargeDTO and a map keyed by
 * PersonneAChargeConst names, and supplies a DTO filled with default values.
 * createMapFromDeduction writes the twelve DTO fields under twelve keys.
 * createDeducPersChargeDTOFromMap reads the same keys back and replaces each absent or null entry
 * with the value that createNewDeductionDTOWithDefaultValue uses for that field. The two scale
 * texts default to "Sans splitting" and "Célibataire", both charges default to PAS_DE_CHAGE, and
 * every count and amount defaults to 0.
 */
package ch.fendenix.tax.ge.pp.transfer.logic;

import ch.fendenix.tax.ge.pp.transfer.dto.DeducPersChargeDTO;
import ch.fendenix.tax.ge.pp.transfer.utils.DeductionPersChargeUtils;
import ch.fendenix.tax.ge.pp.transfer.utils.PersonneAChargeConst;
import ch.fendenix.tax.ge.pp.transfer.utils.PersonneAChargeEnums;

import java.util.HashMap;
import java.util.Map;

public class DeductionPersonneAChargeUtils extends DeductionPersChargeUtils {

	/**
	 * Each value is stored exactly as the getter returns it, so whoever reads the map must accept
	 * those types. A null DTO throws NullPointerException at the first getter.
	 */
	public static Map<String, Object> createMapFromDeduction(DeducPersChargeDTO deducPersChargeDTO) {

		Map<String, Object> deductionMap = new HashMap<>(3);

		deductionMap.put(PersonneAChargeConst.BAREM_ICC, deducPersChargeDTO.getBaremeICC());
		deductionMap.put(PersonneAChargeConst.BAREM_IFD, deducPersChargeDTO.getBaremeIFD());
		deductionMap.put(PersonneAChargeConst.CHARGE_ICC, deducPersChargeDTO.getChargeICC());
		deductionMap.put(PersonneAChargeConst.CHARGE_IFD, deducPersChargeDTO.getChargeIFD());
		deductionMap.put(PersonneAChargeConst.DED_6125_CFICC, deducPersChargeDTO.getDed6125CFICC());
		deductionMap.put(PersonneAChargeConst.DED_5215_ICC, deducPersChargeDTO.getDedPlafondAssuranceVie5215ICC());
		deductionMap.put(PersonneAChargeConst.DED_5150_ICC, deducPersChargeDTO.getDedSocialeFortune5150ICC());
		deductionMap.put(PersonneAChargeConst.DED_6120_IFD, deducPersChargeDTO.getDed6120IFD());
		deductionMap.put(PersonneAChargeConst.DED_5200_IFD, deducPersChargeDTO.getDedPlafondAssuranceVie5200IFD());
		deductionMap.put(PersonneAChargeConst.REDUCTION_POUR_BAREME_PARENTAL,
			deducPersChargeDTO.getReducPourBaremeParental()
		);
		deductionMap.put(PersonneAChargeConst.NOMBRE_DEDUCTION_ENTIERE, deducPersChargeDTO.getNombreDeductionEntiere());
		deductionMap.put(PersonneAChargeConst.NOMBRE_DEMI_DEDUCTION, deducPersChargeDTO.getNombreDemiDeduction());

		return deductionMap;
	}

	public static DeducPersChargeDTO createDeducPersChargeDTOFromMap(Map<?, ?> data) {

		DeducPersChargeDTO deducPersChargeDTO;

		// A null map yields the same DTO as a map in which every key is missing.
		if (data == null) {
			deducPersChargeDTO = createNewDeductionDTOWithDefaultValue();
		} else {
			// Map.get returns null both for a missing key and for a key mapped to null, so both
			// cases fall back to the defaults below.
			Object baremeICCObject = data.get(PersonneAChargeConst.BAREM_ICC);
			Object baremeIFDObject = data.get(PersonneAChargeConst.BAREM_IFD);
			Object chargeICCObject = data.get(PersonneAChargeConst.CHARGE_ICC);
			Object chargeIFDObject = data.get(PersonneAChargeConst.CHARGE_IFD);
			Object ded6125CFICCObject = data.get(PersonneAChargeConst.DED_6125_CFICC);
			Object ded5215PlafondAssuranceVieICCObject = data.get(PersonneAChargeConst.DED_5215_ICC);
			Object ded5150SocialeFortuneICCObject = data.get(PersonneAChargeConst.DED_5150_ICC);
			Object ded6120IFDObject = data.get(PersonneAChargeConst.DED_6120_IFD);
			Object dedPlafondAssuranceVie5200IFDObject = data.get(PersonneAChargeConst.DED_5200_IFD);
			Object reducPourBaremeParentalObject = data.get(PersonneAChargeConst.REDUCTION_POUR_BAREME_PARENTAL);
			Object nombreDeductionEntiereObject = data.get(PersonneAChargeConst.NOMBRE_DEDUCTION_ENTIERE);
			Object nombreDemiDeductionObject = data.get(PersonneAChargeConst.NOMBRE_DEMI_DEDUCTION);

			String baremICC;
			if (baremeICCObject != null) {
				// The cast expects a String; any other type raises ClassCastException.
				baremICC = (String) baremeICCObject;
			} else {
				baremICC = "Sans splitting";
			}

			String baremIFD;
			if (baremeIFDObject != null) {
				baremIFD = (String) baremeIFDObject;
			} else {
				baremIFD = "C\u00e9libataire";
			}

			double chargeICC;
			if (chargeICCObject != null) {
				// Casting an Object to double unboxes only a Double, so a Long or Integer here
				// raises ClassCastException, unlike the numeric fields further down.
				chargeICC = (double) chargeICCObject;
			} else {
				chargeICC = PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
			}

			double chargeIFD;
			if (chargeIFDObject != null) {
				chargeIFD = (double) chargeIFDObject;
			} else {
				chargeIFD = PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
			}

			// These fields accept either a Double, which is truncated, or a Long; any other type
			// quietly becomes 0.
			long ded6125CFICC = convertObjectToLong(ded6125CFICCObject, 0L);
			long ded5215PlafondAssuranceVieICC = convertObjectToLong(ded5215PlafondAssuranceVieICCObject, 0L);
			long ded5150SocialeFortuneICC = convertObjectToLong(ded5150SocialeFortuneICCObject, 0L);
			long ded6120IFD = convertObjectToLong(ded6120IFDObject, 0L);
			long dedPlafondAssuranceVie5200IFD = convertObjectToLong(dedPlafondAssuranceVie5200IFDObject, 0L);
			long reducPourBaremeParental = convertObjectToLong(reducPourBaremeParentalObject, 0L);
			long nombreDeductionEntiere = convertObjectToLong(nombreDeductionEntiereObject, 0L);
			long nombreDemiDeduction = convertObjectToLong(nombreDemiDeductionObject, 0L);

			// The arguments are positional and follow the same order as in
			// createNewDeductionDTOWithDefaultValue.
			deducPersChargeDTO = new DeducPersChargeDTO(
				baremICC,
				baremIFD,
				chargeICC,
				chargeIFD,
				ded6125CFICC,
				ded5215PlafondAssuranceVieICC,
				ded5150SocialeFortuneICC,
				ded6120IFD,
				dedPlafondAssuranceVie5200IFD,
				reducPourBaremeParental,
				nombreDeductionEntiere,
				nombreDemiDeduction
			);
		}

		return deducPersChargeDTO;
	}

	/**
	 * Returns the default for null and for any type other than Double or Long. A Double is
	 * narrowed by the cast, which truncates toward zero, so 2.9 gives 2 and -1.5 gives -1.
	 */
	private static long convertObjectToLong(Object object, long defaultValue) {
		if (object == null) {
			return defaultValue;
		}

		if (object instanceof Double) {
			double doubleObject = (double) object;
			return (long) doubleObject;
		}

		if (object instanceof Long) {
			return (long) object;
		}

		return defaultValue;
	}

	/**
	 * Built only from constants, so each call returns a new DTO holding the same defaults that the
	 * map reader substitutes field by field.
	 */
	public static DeducPersChargeDTO createNewDeductionDTOWithDefaultValue() {

		return new DeducPersChargeDTO(
			"Sans splitting",
			"C\u00e9libataire",
			PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue,
			PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue,
			0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L
		);
	}
}
