/*
 * Pops a value and formats it as a dotted number. An 11-character String gets three dots, and any
 * other String passes through unchanged. A non-String becomes "".
 */
package ch.fendenix.tax.ge.pm.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeAVSConverter implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object avsObj = stack.pop();
		String avs = "";
		if (avsObj instanceof String) {
			avs = (String) avsObj;
		}

		StringBuffer avsStr = new StringBuffer(avs);
		if (avs.length() == 11) {
			avsStr.replace(3, 3, ".");
			avsStr.replace(6, 6, ".");
			avsStr.replace(10, 10, ".");
		}

		stack.push(avsStr.toString());
	}

}
