package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * This calc item takes a number and rounds it downwards to the next multiple of 100
 *
 */
public class CFArrondiCentaineInferieure implements CalcItem

{

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap aModel, final FastStack aStack, final String aDataModelKey)
	{
		//For a nicer rounding we first round up if decimal place >= 0.5
		long valeurReelle = 0;
		double valeurReelleDouble = 0;
		Object valeurReelleObj = aStack.pop();

		if(valeurReelleObj instanceof Number){
			valeurReelle = ((Number)valeurReelleObj).longValue();
			valeurReelleDouble = ((Number)valeurReelleObj).doubleValue();
		}

		// A fraction of 0.5 or more bumps the value up first, so 149.5 becomes 150 and then rounds
		// down to 100.
		if(valeurReelleDouble-valeurReelle >= 0.5){
			valeurReelle = valeurReelle +1;
		}

		// For negative input the remainder is negative, so -250 becomes -200, rounding towards
		// zero.
		long modulo100 = valeurReelle % 100;
		aStack.push(valeurReelle - modulo100);
	}

}
