package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Compute the label of the type of the beneficiary of the pension : contrib 1 or 2.
 */
public class CFRevenuPensionBeneficiaireText implements CalcItem {
	public CFRevenuPensionBeneficiaireText() {
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long type = 1;
		Object typeObj = stack.pop();

		if (typeObj instanceof Long) {
			type = (Long) typeObj;
		}

		// A type other than 1 or 2 pushes nothing, so the stack ends one value shorter; a missing
		// type counts as 1.
		if (type == 1) {
			stack.push("Contribuable 1");
		} else if (type == 2) {
			stack.push("Contribuable 2");
		}
	}
}
