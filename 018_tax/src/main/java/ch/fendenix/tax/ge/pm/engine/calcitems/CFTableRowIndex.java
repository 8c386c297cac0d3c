/*
 * Pushes the index of the nearest table row found in the data-model key, taken modulo 90000.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFTableRowIndex implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		String dmk = dataModelKey;

		// Drops trailing key parts until the last remaining part is a table index.
		while (!EngineUtil.endsWithTableIndex(dmk)) {
			dmk = EngineUtil.removeLastKeyPart(dmk);
		}
		long index = Long.parseLong(EngineUtil.getLastKeyPart(dmk));
		// Example: index 90005 pushes 5.
		stack.push(index % 90000L);
	}

}
