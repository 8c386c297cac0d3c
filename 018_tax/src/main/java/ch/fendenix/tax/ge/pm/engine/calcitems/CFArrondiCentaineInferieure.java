/*
 * Pops a value and pushes it cut toward zero to a multiple of 100: 1234 gives 1200, -1234 gives
 * -1200; a non-Number counts as 0.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFArrondiCentaineInferieure implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long valeurReelle = 0L;
		long modulo100 = 0L;
		
		Object valeurReelleObj = stack.pop();
		if (valeurReelleObj instanceof Number) {
			valeurReelle = ((Number) valeurReelleObj).longValue();
		}
		
		// longValue has already dropped fractions, so 1299.9 gives 1200.
		modulo100 = valeurReelle % 100;
		
		stack.push(valeurReelle - modulo100);
		
	}

}
