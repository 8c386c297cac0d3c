package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import java.util.Date;

/**
 * Returns the amount of the item. If the closing date is on or before the end of the given year, the amount is 0
 */
public class CFValeurFiscale implements CalcItem {
	public CFValeurFiscale() {
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Pop order: closing date, year, amount. A null date always keeps the amount.
		Date cloture = StackUtil.get(stack, Date.class, null);
		int year = StackUtil.getInteger(stack);
		long fortune = StackUtil.getLong(stack);
		long lRet;
		long endOfYear = VdCdApplicationConfig.getEndOfYear(year);

		// A closing on or before the year end gives 0.
		if (cloture != null && cloture.getTime() <= endOfYear) {
			lRet = 0;
		} else {
			lRet = fortune;
		}
		stack.push(lRet);
	}
}
