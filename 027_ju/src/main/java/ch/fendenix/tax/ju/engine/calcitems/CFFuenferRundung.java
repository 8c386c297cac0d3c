package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Utility class for price calculations in CHF. Truncates the values to multiples of 5 Rappen.
 */
public class CFFuenferRundung implements CalcItem
{
	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap model, @NonNull FastStack stack, @NonNull String dataModelKey)
	{
		Object valueObj = stack.pop();
		long value = 0L;
		if (valueObj instanceof Double) {
			// Converts to whole Rappen, rounded (9467.6999... is 946770); any non-Double input counts as zero.
			value = Math.round(100.0 * (Double) valueObj);
		}
		double newValue = 0;
		if (value != 0) {
			// Drops the remainder modulo 5 toward zero, so 12.34 becomes 1234, then 1230, then
			// 12.30; negatives move toward zero too.
			newValue = (value - value % 5) / 100.0;
		}

		stack.push(newValue);
	}
}
