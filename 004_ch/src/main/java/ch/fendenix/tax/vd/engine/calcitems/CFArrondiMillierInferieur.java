package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * This calc item takes an integer and rounds it downwards to the next multiple of 1000
 *
 */
public class CFArrondiMillierInferieur implements CalcItem

{

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap aModel, final FastStack aStack, final String aDataModelKey)
	{
		long valeurReelle = 0;

		Object valeurReelleObj = aStack.pop();

		if(valeurReelleObj instanceof Number){
			valeurReelle = ((Number) valeurReelleObj).longValue();
		}

		// The remainder keeps the sign of the input, so 2999 gives 2000 but -2999 gives -2000,
		// rounding towards zero.
		long modulo1000 = valeurReelle % 1000;
		aStack.push(valeurReelle - modulo1000);

	}

}
