/*
 * Formats a taxpayer number for the barcode. Dots and hyphens are stripped from the popped string,
 * and when at least nine characters remain, the first nine are rebuilt in groups of three, two and
 * four separated by dots. Otherwise an empty string is pushed.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeNoContribuableConverter implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		Object noObj = stack.pop();

		String no = "";
		String toReturn = "";

		if (noObj instanceof String) {
			no = (String) noObj;
		}

		if (no.length() > 0) {
			no = no.replaceAll("\\.", "");
			no = no.replaceAll("\\-", "");

			int noLength = no.length();

			// Example: "12-345.6789" becomes "123456789" and then "123.45.6789"; characters past
			// the ninth are dropped.
			if (noLength > 8) {
				StringBuilder sb = new StringBuilder(no);
				String sb1 = sb.substring(0, 3);
				String sb2 = sb.substring(3, 5);
				String sb3 = sb.substring(5, 9);
				toReturn = sb1.concat(".").concat(sb2).concat(".").concat(sb3);
			}
		}

		stack.push(toReturn);
	}

}
