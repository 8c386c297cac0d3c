/*
 * Pops one value from the stack, removes its spaces and pushes it back regrouped by length into
 * digit groups separated by spaces.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 *
 * inp 12345
 * out 12 345
 *
 * inp 123456
 * out 123 456
 *
 * inp 12345 67
 * out 1 234 567
 */
public class BarcodeNoValeurConverter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String refKey) {
		Object obj = stack.pop();
		String no = "";
		String toReturn = new String();
		if (obj != null && obj instanceof String)
			no = (String) obj;
		if (no != null & no.length() > 0) {
			no = no.replaceAll(" ", "");
			int len = no.length();
			if (len > 0) {
				StringBuffer sb = new StringBuffer(no);
				// Lengths other than four to seven are pushed back unspaced; for seven, the second
				// insert index counts the first space: 1234567 becomes 1 234567, then 1 234 567.
				switch (len) {
				case 7:
					sb.insert(1, ' ');
					sb.insert(5, ' ');
					break;
				case 4:
					sb.insert(1, ' ');
					break;
				case 5:
					sb.insert(2, ' ');
					break;
				case 6:
					sb.insert(3, ' ');
					break;
				}
				toReturn = sb.toString();
			}
		}

		stack.push(toReturn);
	}

}
