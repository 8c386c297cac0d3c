/*
 * Pops maximum net income and then total tax before the limit, and pushes a reduction factor: 1
 * when the tax stays within 60 percent of the income, otherwise that 60 percent cap divided by the
 * tax. Non-Number values count as 0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Bestimmt den Kürzungsfaktor, wenn die Steuer 60% des Nettoeinkommens übersteigt.
 */
public class CFDetermineFacteurLimiteFortune implements CalcItem
{
	private static final long POURCENTAGE_MAX = 60;

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object maxRevenuNetObj = stack.pop();
		Object impotTotalAvantLimiteFortuneObj = stack.pop();

		double maxRevenuNet = 0;
		double impotTotalAvantLimiteFortune = 0;
		double facteur = 1;

		if (maxRevenuNetObj instanceof Number) {
			maxRevenuNet = ((Number)maxRevenuNetObj).doubleValue();
		}

		if (impotTotalAvantLimiteFortuneObj instanceof Number) {
			impotTotalAvantLimiteFortune = ((Number)impotTotalAvantLimiteFortuneObj).doubleValue();
		}

		// Steuer höher als 60% des Nettoeinkommens
		if ((maxRevenuNet * POURCENTAGE_MAX) / 100 < impotTotalAvantLimiteFortune) {
			// Example: income 100000 and tax 75000 give a cap of 60000 and a factor of 0.8. With a
			// non-negative income, a tax of 0 never reaches this division.
			facteur = (maxRevenuNet * POURCENTAGE_MAX) / 100 / impotTotalAvantLimiteFortune;
		}

		stack.push(facteur);
	}
}
