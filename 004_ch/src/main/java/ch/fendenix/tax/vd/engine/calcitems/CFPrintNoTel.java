package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Insert spaces into a 10-digit phone number (as stored in the database) for sake of clarity
 */
public class CFPrintNoTel implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, FastStack stack, final String datamodelKey) {
		Object tel1 = stack.pop();
		String tel = "";
		if (tel1 instanceof String) {
			tel = (String) tel1;
		}
		StringBuilder telStr = new StringBuilder(tel);
		// Only exactly 10 characters are spaced; other strings and non-String input (pushed as
		// empty) pass unchanged.
		if (tel.length() == 10) {
			// Each insert shifts later indices by one, so 3, 7 and 10 give groups 3-3-2-2, e.g.
			// 0211234567 becomes 021 123 45 67.
			telStr.replace(3, 3, " ");
			telStr.replace(7, 7, " ");
			telStr.replace(10, 10, " ");

		}
		stack.push(telStr.toString());
	}
}
