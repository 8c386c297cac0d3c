/*
 * Pops a begin date and an end date and pushes the day count between them under the commercial
 * 30-day-month convention, counting both ends. If either value is not a Date, or begin is not
 * before end, it pushes 0.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CFDureeCommerciale implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Begin is popped first, so it must be pushed after the end date.
		Object beginObj = stack.pop();
		Object endObj = stack.pop();

		Date dateBegin = null;
		Date dateEnd = null;
		long nombreJours = 0;

		if (beginObj instanceof Date) {
			dateBegin = (Date) beginObj;
		}
		if (endObj instanceof Date) {
			dateEnd = (Date) endObj;
		}

		if ((dateBegin != null) && (dateEnd != null) && dateBegin.before(dateEnd)) {

			GregorianCalendar calendarBegin  = new GregorianCalendar();
			calendarBegin.setTime(dateBegin);
			GregorianCalendar calendarEnd  = new GregorianCalendar();
			calendarEnd.setTime(dateEnd);

			int yearBegin = calendarBegin.get(Calendar.YEAR);
			int monthBegin = calendarBegin.get(Calendar.MONTH);
			int dayBegin = calendarBegin.get(Calendar.DATE);
			int yearEnd = calendarEnd.get(Calendar.YEAR);
			int monthEnd = calendarEnd.get(Calendar.MONTH);
			int dayEnd = calendarEnd.get(Calendar.DATE);

			// getActualMaximum follows the year, so both 28 and 29 February count as a month's
			// last day.
			int numberOfDaysInBeginMonth = calendarBegin.getActualMaximum(Calendar.DATE);
			int numberOfDaysInEndMonth = calendarEnd.getActualMaximum(Calendar.DATE);

			// Kaufmännische Zählung: der letzte Tag eines Monats gilt als 30., jeder Monat hat 30 Tage
			if (dayBegin == numberOfDaysInBeginMonth) {
				dayBegin = 30;
			}
			if (dayEnd == numberOfDaysInEndMonth) {
				dayEnd = 30;
			}

			// Month indexes are zero-based, but only their difference is used; 15 January to 31
			// March of one year gives 2*30 + 30 - 15 + 1 = 76.
			nombreJours = (((yearEnd - yearBegin)*12 + monthEnd - monthBegin)*30 + dayEnd - dayBegin + 1);
		}

		stack.push(nombreJours);
	}

}
