/*
 * Pops a value, strips its dots and, when exactly 9 characters remain, pushes them grouped in
 * threes with dots. Any other input, including a non-String, pushes "".
 */
package ch.fendenix.tax.ge.pm.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeNoContribuableConverter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap protectedMap, FastStack fastStack, String dataModelKey) {
		Object noObj = fastStack.pop();
		String no = null;
		String toReturn ="";

		if(noObj instanceof String) {
			no = (String) noObj;
		}
		if (no != null && no.length() > 0) {
			// replaceAll takes a regex, so the dot must be escaped. Otherwise every character
			// would be removed.
			no = no.replaceAll("\\.", "");

			if (no.length() == 9) {
				StringBuffer sb = new StringBuffer(no);
				String sb1 = sb.substring(0,3);
				String sb2 = sb.substring(3,6);
				String sb3 = sb.substring(6,9);

				// Example: "123456789" or "12.345.6789" becomes "123.456.789".
				toReturn = sb1.concat(".").concat(sb2).concat(".").concat(sb3);
			}
		}
		fastStack.push(toReturn);
	}
}
