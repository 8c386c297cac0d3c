/*
 * Pops periodeTaxation, cloture and fortune. It pushes fortune as a long when cloture is null or
 * falls after midnight at the start of 31 December of the periodeTaxation year, and pushes 0
 * otherwise.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CFValeurFiscale implements CalcItem {
	@Override
	public void evaluate(
		final LogicModelItem.ProtectedMap dataModel,
		final FastStack    stack,
		final String       dataModelKey)
	{

		Object periodeTaxationObj = stack.pop();
		Object clotureObj         = stack.pop();
		Object fortuneObj         = stack.pop();

		long periodeTaxation = 0;
		Date cloture         = null;
		long fortune         = 0;

		if (periodeTaxationObj instanceof Number) {
			periodeTaxation = ((Number) periodeTaxationObj).longValue();
		}
		if (clotureObj instanceof Date) {
			cloture = (Date)clotureObj;
		}
		if (fortuneObj instanceof Number) {
			fortune = ((Number) fortuneObj).longValue();		}

		// GregorianCalendar sets the time to midnight in the default time zone, so a cloture later
		// on 31 December itself already counts as after.
		Calendar cal = new GregorianCalendar ((int)periodeTaxation, Calendar.DECEMBER, 31);
		Date finAnnee  = cal.getTime();

		long lRet;

		if (cloture == null || cloture.after(finAnnee)) {
			lRet = fortune;
		}
		else {
			lRet = 0;
		}

		stack.push(lRet);
	}
}
