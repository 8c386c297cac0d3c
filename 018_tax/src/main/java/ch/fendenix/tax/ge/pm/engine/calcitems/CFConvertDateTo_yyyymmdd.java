/*
 * Pops a value and pushes it as an eight-digit yyyyMMdd string, taking the calendar day in the
 * application time zone rather than the JVM default.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CFConvertDateTo_yyyymmdd implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Date date = null;
		Object dateObj = stack.pop();
		String toReturn = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setTimeZone(ApplicationConfig.TIMEZONE);
		// Anything that is not a Date, null included, pushes an empty string.
		if (dateObj instanceof Date) {
			date = (Date) dateObj;
			toReturn = format.format(date);
		}
		stack.push(toReturn);
	}

}
