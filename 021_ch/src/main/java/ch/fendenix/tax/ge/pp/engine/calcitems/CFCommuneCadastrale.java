package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Converts the commune number (6601-6645, except 6621) to the cadastral commune number.
 * Nothing is pushed for values outside of these ranges.
 */
public class CFCommuneCadastrale implements CalcItem {
	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
		long communesPays = 0;
		Object tmp = stack.pop();
		// Only Long values are converted; any other type is treated as 0 and pushes nothing.
		if (tmp instanceof Long) {
			communesPays = (Long) tmp;
		}
		// 6601 to 6620 map to 1 to 20; 6621 itself pushes nothing, so the stack is one item short.
		if (communesPays > 6600 && communesPays < 6621) {
			stack.push(communesPays - 6600);
		}
		if (communesPays > 6621 && communesPays <= 6645) {
			// 6622 to 6645 map to 25 to 48, for example 6622 - 6600 + 3 = 25.
			stack.push(communesPays - 6600 + 3);
		}
	}
}
