/*
 * Pops maximum net income, an amount to adjust and the total tax before the limit, in that order.
 * It pushes the amount scaled by the same 60 percent factor that CFDetermineFacteurLimiteFortune
 * computes. The amount is pushed unchanged when the tax stays within the cap, and non-Number
 * values count as 0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Kürzt den Betrag anteilig, wenn die Steuer 60% des Nettoeinkommens übersteigt.
 */
public class CFDetermineImpotApresLimiteFortune implements CalcItem
{
	private static final long POURCENTAGE_MAX = 60;

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object maxRevenuNetObj = stack.pop();
		Object montantADeterminerObj = stack.pop();
		Object impotTotalAvantLimiteFortuneObj = stack.pop();

		double maxRevenuNet = 0;
		double montantADeterminer = 0;
		double impotTotalAvantLimiteFortune = 0;

		if (maxRevenuNetObj instanceof Number) {
			maxRevenuNet = ((Number)maxRevenuNetObj).doubleValue();
		}

		if (montantADeterminerObj instanceof Number) {
			montantADeterminer = ((Number)montantADeterminerObj).doubleValue();
		}

		if (impotTotalAvantLimiteFortuneObj instanceof Number) {
			impotTotalAvantLimiteFortune = ((Number)impotTotalAvantLimiteFortuneObj).doubleValue();
		}

		if ((maxRevenuNet * POURCENTAGE_MAX) / 100 < impotTotalAvantLimiteFortune) {
			double facteur = (maxRevenuNet * POURCENTAGE_MAX) / 100 / impotTotalAvantLimiteFortune;
			// Example: income 100000 and tax 75000 give a factor of 0.8, so an amount of 30000
			// becomes 24000.
			montantADeterminer *= facteur;
		}

		stack.push(montantADeterminer);
	}
}
