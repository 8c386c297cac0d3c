/*
 * Pops a taxable income and a marital flag, picks one of two tariff resources, and computes the
 * tax bracket by bracket, each key being a bracket bound and each text the rate per 100 of income.
 * Below the first key the tax is zero; at or above the last key TAUX_MAXIMUM applies to the whole
 * income. The total starts from a fixed minimum and is rounded down to 0.05 after each bracket.
 * evaluate pushes the result as a double.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFDetermineImpotIfd implements CalcItem {

	/**
	 * Rate per 100 applied to the whole income once it reaches the last key.
	 */
	public static final BigDecimal TAUX_MAXIMUM = BigDecimal.valueOf(11.5);
	public static final BigDecimal IMPOT_MINIMUM_MARIE = BigDecimal.valueOf(25.00);
	public static final BigDecimal IMPOT_MINIMUM_CELIBATAIRE = BigDecimal.valueOf(25.41);

	private static final Logger LOG = LoggerFactory.getLogger(CFDetermineImpotIfd.class);
	private static final BigDecimal ROUNDING_UNIT = BigDecimal.valueOf(0.05);

	DataResource dataResource;


	public CFDetermineImpotIfd(DataResource dataResource) {
		this.dataResource = dataResource;
	}


	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		stack.push(computeMontantIfd(stack).doubleValue());
		LOG.debug("Computed ifd: " + stack.peek());
	}


	/**
	*
	* @param stack holds the taxable income (expected to be a multiple of 100!) and the marital tariff flag
	* @return the tax amount, rounded down to 0.05
	*/
	final BigDecimal computeMontantIfd(FastStack stack) {
		// The income is popped before the flag, so the flag must be pushed first.
		long montant = StackUtil.getLong(stack);
		boolean baremeMarital = StackUtil.getBoolean(stack);

		assert montant % 100 == 0 : "Income not multiple of 100";
		final String resourceName;
		final BigDecimal montantMinimum;
		if (baremeMarital) {
			resourceName = JuDataResourceBase.ResourceEnum.IMPOT_IFD_MARIE.getCode();
			montantMinimum = IMPOT_MINIMUM_MARIE;
		} else {
			resourceName = JuDataResourceBase.ResourceEnum.IMPOT_IFD_CELIBATAIRE.getCode();
			montantMinimum = IMPOT_MINIMUM_CELIBATAIRE;
		}

		Map<String, OptionItemDTO> optionMap = dataResource.get(resourceName, null, null);
		// The brackets follow the map's key iteration order; the asserts below check that it
		// ascends in steps of 100 when assertions are enabled.
		String[] tranches = optionMap.keySet().toArray(new String[optionMap.size()]);

		long montantMinimumImposable = Long.valueOf(tranches[0]);
		long montantMaximumImposable = Long.valueOf(tranches[tranches.length - 1]);

		if (montant < montantMinimumImposable) {
			return BigDecimal.ZERO;
		}
		if (montant >= montantMaximumImposable) {
			// Example: 1000000 gives 10000 units of 100, times 11.5, which is 115000.
			return computeRangee(TAUX_MAXIMUM, montant / 100);
		}
		boolean rangeeTerminale = false;
		// The minimum stands for the first unit of 100, so the first bracket counts one unit less
		// and each later bracket one more, keeping minimum plus counted units equal to montant /
		// 100.
		BigDecimal result = montantMinimum;
		boolean premiereRangee = true;
		for (int i = 1; i < tranches.length && !rangeeTerminale; i++) {
			String trancheSupKey = tranches[i];
			long trancheSup = Long.parseLong(trancheSupKey);
			long trancheInf = Long.parseLong(tranches[i - 1]);

			assert trancheInf % 100 == 0 && trancheSup % 100 == 0 : "Invalid data: ranges must be multiple of 100";
			assert trancheSup > trancheInf : "Invalid data: ranges must be increasing";

			long remains = montant - trancheSup;
			BigDecimal taux = new BigDecimal((String) optionMap.get(trancheSupKey).getText());
			long nombreDeTranche;
			// Example with keys 100, 1000, 2000 and montant 1500: the first bracket counts 9 minus
			// 1 = 8 units, the second (1500 - 1000) / 100 + 1 = 6, and with the minimum that is 15
			// units.
			if (remains < 0) {
				nombreDeTranche = (montant - trancheInf) / 100;
				if (!premiereRangee) {
					nombreDeTranche++;
				}
				rangeeTerminale = true;
			} else {
				nombreDeTranche = (trancheSup - trancheInf) / 100;
				if (premiereRangee) {
					nombreDeTranche--;
				}
			}
			result = computeRangee(result, taux, nombreDeTranche);
			premiereRangee = false;
		}
		return result;
	}


	/**
	 * Flat computation starting from zero, used for the maximum rate.
	 */
	private BigDecimal computeRangee(BigDecimal taux, long nombreDeTranche) {
		return computeRangee(BigDecimal.ZERO, taux, nombreDeTranche);
	}


	private BigDecimal computeRangee(BigDecimal initial, BigDecimal taux, long nombreDeTranche) {
		initial = initial.add(taux.multiply(BigDecimal.valueOf(nombreDeTranche)));
		// Dividing by 0.05 always terminates, so BigDecimal.divide needs no MathContext; e.g.
		// 37.83 gives 756.6, truncated to 756, so 37.80.
		initial = initial.divide(ROUNDING_UNIT).setScale(0, RoundingMode.DOWN).multiply(ROUNDING_UNIT);
		return initial;
	}
}
