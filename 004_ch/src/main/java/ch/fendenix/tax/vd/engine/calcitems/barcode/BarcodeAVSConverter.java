/*
 * Reads a string from the stack through StackUtil, strips every dot and pushes the remaining text
 * as a BigInteger; a null string, or text that still does not parse as an integer, pushes null.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.math.BigInteger;

public class BarcodeAVSConverter implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		String avsNb = StackUtil.getString(stack);
		if (avsNb == null) {
			stack.push(null);
		} else {
			// For example "12.34.56" becomes 123456.
			avsNb = avsNb.replaceAll("\\.", "");
			try {
				stack.push(new BigInteger(avsNb));
			} catch (NumberFormatException e) {
				stack.push(null);
			}
		}

	}

}
