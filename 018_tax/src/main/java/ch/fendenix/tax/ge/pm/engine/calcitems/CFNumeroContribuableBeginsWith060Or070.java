/*
 * Pops one value and pushes true when it is a String starting with "060" or "070", and false
 * otherwise. A null value pushes false.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFNumeroContribuableBeginsWith060Or070 implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object oNoContribuable = stack.pop();
		if (oNoContribuable != null) {
			// A non-null value that is not a String throws ClassCastException here.
			String noContribuable = (String) oNoContribuable;
			Boolean noContribuableStartsWith060Or070 = noContribuable.startsWith("060")
				|| noContribuable.startsWith("070");
			stack.push(noContribuableStartsWith060Or070);
		} else {
			stack.push(false);
		}
	}
}
