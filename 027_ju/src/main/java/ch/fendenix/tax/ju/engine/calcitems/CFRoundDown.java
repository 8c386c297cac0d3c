/*
 * Pops a place and then a number, and pushes the number cut to a multiple of that place as an int.
 * A place that is not a power of ten from 1 to 1,000,000 pushes 0.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class CFRoundDown implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {

		int  place  = StackUtil.getInteger(stack);
		int  number = StackUtil.getInteger(stack);
		double result = 0;

		if (place ==       1 || place ==      10 ||
				place ==    100 || place ==    1000 ||
				place ==  10000 || place ==  100000 ||
				place == 1000000) {
			// Integer division drops the remainder before the double conversion: 12345 with place
			// 100 gives 123, and then 12300.
			result = number / place;
			result = Math.floor(result);
			result = place * result;
		}
		stack.push((int)result);
	}

}
