/*
 * Turns a space-separated string into a phrase joined by " et ". For example, "A B C" becomes "A
 * et B et C".
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFListFormatter implements CalcItem {

	public static final String SEPARATOR = " et ";

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		String result = "";
		Object input = stack.pop();
		// A null operand yields an empty string. Any non-String operand throws ClassCastException
		// at the cast below.
		if (input == null) {
			stack.push(result);
			return;
		}
		// split drops trailing empty tokens, so an input of only spaces gives no tokens and an
		// empty result. Doubled spaces keep an empty token, so "A  B" becomes "A et  et B".
		String[] tokens = ((String) input).split(" ");
		if (tokens.length == 0) {
			stack.push(result);
			return;
		}
		for (int i = 0; i < tokens.length - 1; i++) {
			result += tokens[i] + SEPARATOR;
		}
		result += tokens[tokens.length - 1];

		stack.push(result);
	}
}
