/*
 * Pops the taxation canton code and discards the next stack entry. For the code EX or GE it pushes
 * the total taxable income from a RepartitionInternationaleResults built over the data model, and
 * 0.0 for any other code.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems.repartition.internationale;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.internationale.results.RepartitionInternationaleResults;

public class CFRevenuPartImposableSuisse implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		// String.valueOf turns a null entry into "null", which matches neither code and so yields
		// 0.0.
		String cantonTaxation = String.valueOf(stack.pop());
		// The second operand is popped but its value is not used.
		stack.pop();
		if("EX".equals(cantonTaxation) || "GE".equals(cantonTaxation)){			
			stack.push(new RepartitionInternationaleResults(dataModel, true).getRevenuTotalImposable());
		}else{
			stack.push(0.0);
		}
	}

}
