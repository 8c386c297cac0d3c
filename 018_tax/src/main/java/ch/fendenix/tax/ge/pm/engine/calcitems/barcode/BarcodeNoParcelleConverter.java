/*
 * Pops a value, strips its hyphens and pushes it with a single hyphen after the first two
 * characters. Empty, one-character or non-String input pushes "".
 */
package ch.fendenix.tax.ge.pm.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeNoParcelleConverter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap protectedMap, FastStack fastStack, String dataModelKey) {
		Object noObj = fastStack.pop();
		String no = null;
		String toReturn="";

		if(noObj instanceof String) {
			no = (String) noObj;
		}
		if (no != null && no.length() > 0) {
			no = no.replaceAll("-","");


			// Example: "1234" becomes "12-34", and "12" becomes "12-" because the second part is
			// empty.
			if (no.length() > 1) {
				StringBuffer sb = new StringBuffer(no);
				String sb1 = sb.substring(0, 2);
				String sb2 = sb.substring(2, no.length());

				toReturn = sb1.concat("-").concat(sb2);
			}
		}

		fastStack.push(toReturn);
	}

}
