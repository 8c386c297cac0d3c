/*
 * Reads a string from the stack through StackUtil and pushes it with each run of whitespace
 * between word characters removed; null is pushed back unchanged.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class BarcodeIBAN implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String currentKey) {
		String iban = StackUtil.getString(stack);
		if(iban != null){
			// The \b anchors keep edge spaces: " CH12 34 " becomes " CH1234 ".
			iban = iban.replaceAll("\\b\\s{1,}\\b", "");
		}
		stack.push(iban);
	}
}
