package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Computes the label of the type of valeur locative, according to the number passed as parameter.
 *  1 - Valeur locative de base
 *  2 - Extension de surface
 *  3 - Diminution de surface
 */
public class CFTypeValeurLocativeText implements CalcItem {

	public CFTypeValeurLocativeText() {
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long type = 1;
		Object typeObj = stack.pop();

		if (typeObj instanceof Long) {
			type = (Long) typeObj;
		}

		// Unknown codes push nothing, leaving the stack one value shorter; a missing type counts
		// as 1.
		if (type == 1) {
			stack.push("Valeur locative de base");
		} else if (type == 2) {
			stack.push("Extension de surface");
		} else if (type == 3) {
			stack.push("Diminution de surface");
		}
	}
}
