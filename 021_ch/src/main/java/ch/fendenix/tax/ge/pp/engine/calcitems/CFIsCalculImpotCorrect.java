/*
 * Pops one operand and pushes a Boolean taken from the GemeindeSteuerModel singleton's
 * isSteuerBerechnungCorrect, which depends on that shared state.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.calculimpot.GemeindeSteuerModel;

public class CFIsCalculImpotCorrect implements CalcItem
{
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey)
	{
		// Parameter
		Object montantObj = stack.pop();

		long montant = 0;
		//Parameters
		if (montantObj != null && montantObj instanceof Number)
			montant = ((Number)montantObj).longValue();

		boolean iscorrect = GemeindeSteuerModel.singleton().isSteuerBerechnungCorrect();

		stack.push(new Boolean(iscorrect));

	}
}
