package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Map;

/**
 * Calculates the Impot IFD When the Taux is not 100%. Accounts for rounding issues during the rate calculation.
 * Important during the calculation: the computation occurs with the Impot IFD based on the 100% rate, and then the result
 * is adjusted according to the final rate. Merely using the final rate would lead to erroneous results.
 */
public class CFDetermineImpotIfd implements CalcItem {

	/**
	 * When the rate base reaches the top key, a flat 11.5 per 100 is used instead of summing the
	 * brackets.
	 */
	public static final BigDecimal TAUX_MAXIMUM = BigDecimal.valueOf(11.5d);

	public static final BigDecimal IMPOT_MINIMUM_MARIE = BigDecimal.valueOf(33d);
	public static final BigDecimal IMPOT_MINIMUM_CELIBATAIRE = BigDecimal.valueOf(25.41d);

	public static final String IFD_MARIE_RESOURCE_NAME = ResourceEnum.IMPOT_IFD_MARIE.code();

	public static final String IFD_CELIBATAIRE_RESOURCE_NAME = ResourceEnum.IMPOT_IFD_CELIBATAIRE.code();

	/**
	 * Used only to derive the final rate. The rate is truncated at 20 digits and never rounded up.
	 */
	private static final MathContext MC = new MathContext(20, RoundingMode.DOWN);

	private static final BigDecimal ROUNDING_UNIT = BigDecimal.valueOf(0.05d);

	DataResource dataResource;

	public CFDetermineImpotIfd(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long montantImposable = StackUtil.getLong(stack);
		long montantTaux = StackUtil.getLong(stack);
		long type = StackUtil.getLong(stack);

		BigDecimal result = computeMontantIfd(montantTaux, type);

		// The tax is computed on the rate base, and its average rate is then applied to the
		// taxable income. When the two bases are equal, or the rate base is zero, the bracket
		// result is used as is.
		if (montantTaux != 0 && montantTaux != montantImposable) {
			BigDecimal tauxFinal = result.divide(BigDecimal.valueOf(montantTaux), MC);
			result = round(BigDecimal.valueOf(montantImposable).multiply(tauxFinal));
		}

		stack.push(result);
	}

	final BigDecimal computeMontantIfd(long montantTaux, long type) {

		// Brackets are counted in whole steps of 100. The integer division below silently drops
		// any remainder when assertions are disabled.
		assert montantTaux % 100 == 0 : "Income not multiple of 100"; //$NON-NLS-1$

		String resourceName;
		BigDecimal montantMinimum;
		// Type BAREME_MARIE selects the married scale and minimum. Every other value, including unexpected
		// ones, falls back to the single scale.
		if (type == CFDetermineTypeBaremeIFD.GetBaremAsInt.BAREME_MARIE) {
			resourceName = IFD_MARIE_RESOURCE_NAME;
			montantMinimum = IMPOT_MINIMUM_MARIE;
		} else {
			resourceName = IFD_CELIBATAIRE_RESOURCE_NAME;
			montantMinimum = IMPOT_MINIMUM_CELIBATAIRE;
		}

		@SuppressWarnings("unchecked")
		Map<String, OptionItemDTO> optionMap = (Map<String, OptionItemDTO>) dataResource.get(resourceName, null, null);
		// Relies on the map returning its keys in ascending numeric order; the first key is the
		// minimum and the last is the maximum.
		String[] tranches = optionMap.keySet().toArray(new String[optionMap.size()]);

		long montantMinimumImposable = Long.valueOf(tranches[0]);
		long montantMaximumImposable = Long.valueOf(tranches[tranches.length - 1]);

		// Below the first bracket no tax is due, not even the minimum amount.
		if (montantTaux < montantMinimumImposable) {
			return BigDecimal.ZERO;
		}

		assert montantTaux > 0 : "Divide-by-zero preventive check"; //$NON-NLS-1$

		if (montantTaux >= montantMaximumImposable) {
			return computeRangee(TAUX_MAXIMUM, (montantTaux / 100));
		}

		boolean rangeeTerminale = false;
		BigDecimal result = montantMinimum;
		boolean premiereRangee = true;
		for (int i = 1; i < tranches.length && !rangeeTerminale; i++) {
			String trancheSupKey = tranches[i];
			long trancheSup = Long.parseLong(trancheSupKey);
			long trancheInf = Long.parseLong(tranches[i - 1]);

			assert (trancheInf % 100 == 0 && trancheSup % 100 == 0) :
				"Invalid data: ranges must be multiple of 100"; //$NON-NLS-1$

			assert trancheSup > trancheInf :
				"Invalid data: ranges must be increasing"; //$NON-NLS-1$

			long remains = montantTaux - trancheSup;
			// Each key holds the rate that applies per 100 within the bracket ending at that key.
			BigDecimal taux = new BigDecimal((String) optionMap.get(trancheSupKey).getText());

			long nombreDeTranche;
			// The income ends inside this bracket. In a later bracket, the step of 100 at
			// trancheInf is included, which makes the count inclusive.
			if (remains < 0) {
				nombreDeTranche = (montantTaux - trancheInf) / 100;
				if (!premiereRangee) {
					nombreDeTranche++;
				}
				rangeeTerminale = true;
			} else {
				nombreDeTranche = (trancheSup - trancheInf) / 100;
				if (premiereRangee) {
					// on the first occurrence, the difference between
					// the higher group and the lowest group must be considered adjusted to calculate the rate
					// because the lower value of the group is already included
					nombreDeTranche--;
				}
			}
			// Rounds down to 0.05 after each bracket, so any rounding builds up bracket by
			// bracket.
			result = computeRangee(result, taux, nombreDeTranche);
			premiereRangee = false;
		}
		return result;
	}

	private BigDecimal computeRangee(BigDecimal taux, long nombreDeTranche) {
		return computeRangee(BigDecimal.ZERO, taux, nombreDeTranche);
	}

	private BigDecimal computeRangee(BigDecimal initial, BigDecimal taux, long nombreDeTranche) {
		initial = initial.add(taux.multiply(BigDecimal.valueOf(nombreDeTranche)));
		return round(initial);
	}

	private BigDecimal round(BigDecimal value) {
		// Truncates to a multiple of 0.05, for example 12.37 / 0.05 = 247.4, which becomes 247,
		// and 247 * 0.05 = 12.35.
		return value.divide(ROUNDING_UNIT).setScale(0, RoundingMode.DOWN).multiply(ROUNDING_UNIT);
	}

}
