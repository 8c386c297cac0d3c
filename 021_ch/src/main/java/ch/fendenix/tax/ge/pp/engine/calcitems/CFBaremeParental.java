package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.utils.StackUtil;

/**
 * Computes the deduction amount prorated by the ratio of the Swiss taxable total to the total
 * determining the rate, rounded to 5 cents.
 */
public class CFBaremeParental implements CalcItem {
	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
		stack.push(computeBareme(stack));
	}

	/**
	 * Pop order is deduction, then Swiss taxable total, then total determining the rate, so they
	 * must be pushed in reverse order.
	 */
	private float computeBareme(final FastStack stack) {
		final long montantDeduction = StackUtil.getLong(stack);
		final float totalImposableSuisse = StackUtil.getFloat(stack);
		final float totalDeterminantPourTaux = StackUtil.getFloat(stack);

		final float prorata;
		// The ratio is capped at 1; a zero rate total takes this branch only when the Swiss total
		// is negative, and the division then yields an infinite result.
		if (totalImposableSuisse < totalDeterminantPourTaux) {
			prorata = totalImposableSuisse / totalDeterminantPourTaux;
		} else {
			prorata = 1.0f;
		}
		return round5Cents(montantDeduction * prorata);
	}

	private float round5Cents(final float value) {
		// Multiplying by 20 rounds to units of 0.05: 12.37 gives 247.4, which rounds to 247, which
		// gives 12.35.
		final float d = Math.round(Float.valueOf(value) * 20);
		return d / 20;
	}

}
