/*
 * Pops age and valeurLocative and pushes valeurLocative times a factor that falls with age in
 * ten-year brackets, from 20 up to age 30 down to 4 above age 80.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFValeurNetteImmeubleSelonDroitHabitation implements CalcItem {
	@Override
	public void evaluate(
		final LogicModelItem.ProtectedMap dataModel,
		final FastStack    stack,
		final String       dataModelKey)
	{

		Object ageObj                 = stack.pop();
		Object valeurLocativeObj      = stack.pop();

		long age                  = 0;
		long valeurLocative       = 0;

		if (ageObj instanceof Number) {
			age = ((Number) ageObj).longValue();
		}
		if (valeurLocativeObj instanceof Number) {
			valeurLocative = ((Number) valeurLocativeObj).longValue();
		}

		long lResult = 0;
				// A non-numeric age stays 0 and gets the factor 20. Age 45 with a valeurLocative
				// of 1000 falls in the 41 to 50 bracket and gives 16000.
				if (age <= 30) {
					lResult = valeurLocative * 20;
		} else if (age > 30 && age <= 40) {
					lResult = valeurLocative * 18;
		} else if (age > 40 && age <= 50) {
					lResult = valeurLocative * 16;
		} else if (age > 50 && age <= 60) {
					lResult = valeurLocative * 13;
		} else if (age > 60 && age <= 70) {
					lResult = valeurLocative * 9;
		} else if (age > 70 && age <= 80) {
					lResult = valeurLocative * 6;
		} else if (age > 80) {
					lResult = valeurLocative * 4;
		}

		stack.push(lResult);
	}

}
