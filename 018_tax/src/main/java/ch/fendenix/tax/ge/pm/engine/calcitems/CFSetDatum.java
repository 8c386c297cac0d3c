/*
 * Pops a date and then optional year, month and day, overrides the given fields in the configured
 * time zone, and pushes the resulting Date. An Integer 0 in place of the date means the current
 * time.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.Calendar;
import java.util.Date;

public class CFSetDatum implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object oDate = stack.pop();
		Object oYear = stack.pop();
		Object oMonth = stack.pop();
		// All four values are popped before any check, so the caller must always push four values.
		Object oDay = stack.pop();
		// With a null date, a null result is pushed so the stack stays balanced.
		if (oDate == null) {
			stack.push(null);
			return;
		}
		if (oDate  instanceof Integer ) {
			if (((Integer)oDate).intValue() == 0 ) oDate = java.util.Calendar.getInstance().getTime();
		}

		Date date = (Date) oDate;

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(ApplicationConfig.TIMEZONE);
		cal.setTime(date);
		if (oYear != null) {
			Integer year = (Integer)oYear;
			cal.set(Calendar.YEAR, year.intValue());
		}
		if (oMonth != null) {
			Integer month =(Integer) oMonth;
			// The month is taken as 1-based and Calendar's is 0-based, so 3 (March) becomes 2.
			month = month.intValue() - 1;
			cal.set(Calendar.MONTH, month.intValue());
		}
		if (oDay != null) {
			Integer day = (Integer)oDay;
			// The default lenient calendar rolls out-of-range values over: day 31 with month 2 in
			// 2023 gives 3 March.
			cal.set(Calendar.DAY_OF_MONTH, day.intValue());
		}

		stack.push(cal.getTime());
	}
}
