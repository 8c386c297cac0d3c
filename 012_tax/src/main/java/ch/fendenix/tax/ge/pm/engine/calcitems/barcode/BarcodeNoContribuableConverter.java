/*
 * Pops one value from the stack and pushes it back as a dotted nine-character number; any other
 * input yields an empty string.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 *
 * transformiert den no contribuable in ein 9 didig format xxx.xxx.xxx
 * bei einem input von 123456789 wird 123.456.789
 *
 *
 */
public class BarcodeNoContribuableConverter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String refKey) {
		Object obj = stack.pop();
		String no = "";
		String toReturn = new String();
		if (obj != null && obj instanceof String)
			no = (String) obj;
		if (no != null && no.length() > 0) {
			// Removing existing dots first lets formatted input pass through: 123.456.789 becomes
			// 123456789, then 123.456.789 again; any other length pushes the empty string.
			no = no.replaceAll("\\.", "");
			if (no.length()==9) {
				StringBuffer sb = new StringBuffer(no);
				String sb1 = sb.substring(0, 3);
				String sb2 = sb.substring(3, 6);
				String sb3 = sb.substring(6, 9);
				toReturn = sb1.concat(".").concat(sb2).concat(".").concat(sb3);
			}
		}

		stack.push(toReturn);
	}

}
