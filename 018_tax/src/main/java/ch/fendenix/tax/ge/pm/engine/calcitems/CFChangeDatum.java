/*
 * Pops a date and then year, month and day offsets, and pushes the date shifted by them in the
 * application time zone.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.Calendar;
import java.util.Date;

public class CFChangeDatum implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		Object oDate = stack.pop();
		Object oYear = stack.pop();
		Object oMonth = stack.pop();
        Object oDay = stack.pop();

        // All four values are popped before this check, so a null date still consumes its offsets.
        if (oDate == null) {
        	stack.push(null);
        	return;
            }
        
		Date date = (Date) oDate;

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(ApplicationConfig.TIMEZONE);
		cal.setTime(date);

		// Offsets apply year, month, then day; a null one is skipped. Calendar.add clamps the day,
		// so the 31st plus one month lands on the last day of a 30-day month.
		if (oYear != null) {
			Integer year = (Integer) oYear;
			cal.add(Calendar.YEAR, year);
		}
		if (oMonth != null) {
			Integer month = (Integer) oMonth;
			cal.add(Calendar.MONTH, month);
		}
		if (oDay != null) {
			Integer day = (Integer) oDay;
			cal.add(Calendar.DAY_OF_MONTH, day);
		}

		stack.push(cal.getTime());
	}

}
