/*
 * Computes a commercial day count between two dates, where every month counts as 30 days, and
 * returns it through the evaluation stack. It pops two values, and a non-Date value gives a result
 * of 0. The month-end days of both dates are clamped to 30 before the count is taken.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CFDureeCommerciale implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// The first pop is the begin date and the second is the end date, so the end date must be
		// pushed first.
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

		// When either value is missing or is not a Date, or when begin is not strictly before end
		// (equal dates included), the count stays 0.
		if (dateBegin != null && dateEnd != null && dateBegin.before(dateEnd)) {
			GregorianCalendar calendarBegin = new GregorianCalendar();
			calendarBegin.setTimeZone(ApplicationConfig.TIMEZONE);
			calendarBegin.setTime(dateBegin);
			GregorianCalendar calendarEnd = new GregorianCalendar();
			calendarEnd.setTime(dateEnd);
			calendarEnd.setTimeZone(ApplicationConfig.TIMEZONE);

			int yearBegin = calendarBegin.get(Calendar.YEAR);
			int monthBegin = calendarBegin.get(Calendar.MONTH);
			int dayBegin = calendarBegin.get(Calendar.DAY_OF_MONTH);
			int yearEnd = calendarEnd.get(Calendar.YEAR);
			int monthEnd = calendarEnd.get(Calendar.MONTH);
			int dayEnd = calendarEnd.get(Calendar.DAY_OF_MONTH);

			int numberOfDaysInBeginMonth = calendarBegin.getActualMaximum(Calendar.DAY_OF_MONTH);
			int numberOfDaysInEndMonth = calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH);

			// A date on the last day of its month, such as 28 February or 31 January, counts as
			// day 30.
			if (dayBegin == numberOfDaysInBeginMonth) {
				dayBegin = 30;
			}

			if (dayEnd == numberOfDaysInEndMonth) {
				dayEnd = 30;
			}

			// Example: 31 January to 28 February in the same year gives (0*12 + 1) * 30 + 30 - 30
			// + 1 = 31. 1 January to 31 December gives 11 * 30 + 30 - 1 + 1 = 360.
			nombreJours = ((yearEnd - yearBegin) * 12 + monthEnd - monthBegin) * 30 + dayEnd - dayBegin + 1;

		}

		// Pushes a boxed long, including the 0 fallback.
		stack.push(nombreJours);
	}


	/**
	 * Builds a fresh instance for each parsed element and takes no data from the element.
	 */
	public static class XMLFactory implements ElementParser {

		@Override
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			CFDureeCommerciale result = new CFDureeCommerciale();
			return new ClassObjectPair(CFDureeCommerciale.class, result);
		}

	}

}
