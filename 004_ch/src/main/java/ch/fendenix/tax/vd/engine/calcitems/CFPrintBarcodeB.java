/*
 * Builds a barcode string from "0", noContb with its dots removed, the year, "01" and codeCeDi. It
 * pops codeCeDi, then noContb, then the year. If either string is null, it pushes "" instead.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class CFPrintBarcodeB implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap datamodel, FastStack stack, String datamodelKey) {

		String codeCeDi = StackUtil.getString(stack);
		String noContb = StackUtil.getString(stack);
		int annee = StackUtil.getInteger(stack);

		if (codeCeDi != null && noContb != null) {
			noContb = noContb.replaceAll("\\.", "");
			stack.push("0" + noContb + annee + "01" + codeCeDi);
		} else {
			stack.push("");
		}
	}
}
