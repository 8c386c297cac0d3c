/*
 * Turns inputs for dependant deductions into numeric codes. The scale names become 1 or 0, a
 * charge of 1.0 or 0.5 is flagged by comparing within 0.000001, and income and wealth pick a full,
 * half or no charge.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

public class DeductionPersChargeUtils {

	public static long determineBaremeICCasNr(String baremeICC) {

		return "Splitting".equals(baremeICC) ? 1L : 0L;
	}

	public static long computeBaremeIFDAsNumber(String baremeIFD) {

		return baremeIFD != null && baremeIFD.equals("Mari\u00e9")
			   ? 1L : 0L;
	}

	public static int calculalteDeductionEntiere(double chargeICC) {

		if (isDouble1EqualsToDouble2(chargeICC, 1.0)) {
			return 1;
		}

		return 0;
	}

	public static int calculalteDeductionDemi(double chargeICC) {

		if (isDouble1EqualsToDouble2(chargeICC, 0.5)) {
			return 1;
		}

		return 0;
	}

	private static boolean isDouble1EqualsToDouble2(double d1, double d2) {

		double epsilon = 0.000001d;
		return Math.abs(d1 - d2) < epsilon;
	}

	public static double determineChargeICC1RevenuFortune(long revenu, long fortune) {

		// A full charge needs both income and wealth within the first tranches. A half charge
		// needs income above the first tranche but within the second, with wealth still within the
		// first. Anything else gives no charge.
		if (revenu <= PersonneAChargeConst.REVENU_TRANCHE_1 && fortune <= PersonneAChargeConst.FORTUNE_TRANCHE_1) {
			return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
		} else if (revenu > PersonneAChargeConst.REVENU_TRANCHE_1
			&& revenu <= PersonneAChargeConst.REVENU_TRANCHE_2
			&& fortune <= PersonneAChargeConst.FORTUNE_TRANCHE_1) {
			return PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue;
		}
		return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
	}

}
