package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Rounds a number down to the hundreds by dropping the last two digits.
 * Non-numeric values are treated as 0.
 */
public class CFArrondiCentaineInferieure implements CalcItem {
	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {
		long valeurReelle = 0;
		Object valeurReelleObj = stack.pop();
		// longValue truncates fractions, so 1234.9 is treated as 1234.
		if(valeurReelleObj instanceof Number) {
			valeurReelle = ((Number)valeurReelleObj).longValue();
		}

		// Java's remainder keeps the sign of the dividend, so negatives round toward zero: -1234
		// gives -1200.
		final long modulo100 = valeurReelle % 100;
		stack.push(valeurReelle - modulo100);
	}
}
