package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Takes the N° declaration string from the stack and removes all non-digits from it. If the given string
 * is missing or empty then "0" is returned, else the remaining digits are returned as a string.
 */
public class CFCodeDeclaration implements CalcItem {
	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {
		Object noObj = stack.pop();
		String no = "";
		String toReturn = "0";
		// Non-string values are treated like an empty string and yield "0".
		if (noObj instanceof String) {
			no = (String) noObj;
		}
		if (!no.isEmpty()) {
			// A non-empty input with no digits yields an empty string, not "0".
			no = no.replaceAll("[^\\d]", "");
			toReturn = no;
		}
		stack.push(toReturn);
	}
}
