package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.Calendar;
import java.util.Date;

/**
 * evaluates the age of the first value at the date of the second value
 * Expects two java.util.Date values on the stack. If any of them is null, null is pushed.
 */

public class CFAge implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		if (stack.size() < 2) {
			throw new IllegalArgumentException("CFAge needs 2 elements on stack");
		}
		Object oBirthdate = stack.pop();
		// The birthdate is on top of the stack, so it must be pushed after the reference date.
		Object oOtherdate = stack.pop();

		//return null if any of the arguments is null
		if (null == oBirthdate || null == oOtherdate) {
			// A null in either argument yields null. Both values have already been popped at this
			// point.
			stack.push(null);
			return;
		}

		if (oBirthdate instanceof Date && oOtherdate instanceof Date) {
			Calendar birthdate = Calendar.getInstance(ApplicationConfig.TIMEZONE);
			birthdate.setTime((Date) oBirthdate);
			Calendar otherdate = Calendar.getInstance(ApplicationConfig.TIMEZONE);
			otherdate.setTime((Date) oOtherdate);

			int age = age(birthdate, otherdate);
			stack.push(age);
		} else {
			throw new IllegalArgumentException("Both arguments of CFAge need to be of type java.util.Date");
		}
	}

	private int age(Calendar birthdate, Calendar otherdate) {
		int age = 0;
		// A reference date before the birthdate yields -1 instead of a negative age.
		if (otherdate.before(birthdate)) {
			return -1;
		}
		age = otherdate.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR);

		int birthmonth = birthdate.get(Calendar.MONTH);
		int othermonth = otherdate.get(Calendar.MONTH);

		int birthday = birthdate.get(Calendar.DATE);
		int otherday = otherdate.get(Calendar.DATE);

		// One year is subtracted when the anniversary has not been reached yet. For example, born
		// 15.06.1980 and measured on 14.06.2000 gives 20 - 1 = 19.
		if ((othermonth < birthmonth) || (othermonth == birthmonth && otherday < birthday)) {
			age--;
		}
		return age;
	}
}
