/*
 * Pops a value, strips its spaces and inserts grouping spaces depending on the remaining length.
 * Lengths outside 4 to 7 are returned unchanged, and empty or non-String input pushes "".
 */
package ch.fendenix.tax.ge.pm.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeNoValeurConverter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap protectedMap, FastStack fastStack, String dataModelKey) {
		Object noObj = fastStack.pop();
		String no = null;
		String toReturn="";

		if(noObj instanceof String) {
			no = (String) noObj;
		}
		if (no != null && no.length() > 0) {
			no = no.replaceAll(" ", "");
			int length = no.length();

			if (length > 0) {
				StringBuffer sb = new StringBuffer(no);
				// For example, lengths 4, 5 and 6 give "1 234", "12 345" and "123 456".
				switch (length) {
					case 4:
						sb.insert(1, ' ');
						break;
					case 5:
						sb.insert(2, ' ');
						break;
					case 6:
						sb.insert(3, ' ');
						break;
					case 7:
						sb.insert(1, ' ');
						// After the first insert the string is one character longer, so position 5
						// gives "1 234 567" for "1234567".
						sb.insert(5, ' ');
						break;
					default:
						break;
				}
				toReturn = sb.toString();
			}
		}

		fastStack.push(toReturn);
	}

}
