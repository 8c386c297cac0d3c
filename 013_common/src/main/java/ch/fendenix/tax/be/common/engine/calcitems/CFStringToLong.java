/*
 * Normalises the top stack value to a Long. Longs pass through and strings are parsed; anything
 * else, including an Integer, null or a string such as " 7" that Long.valueOf rejects, becomes
 * null.
 */
package ch.fendenix.tax.be.common.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFStringToLong implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object o = stack.pop();
		if (o instanceof Long) {
			stack.push(o);
		} else if (!(o instanceof String)) {
			stack.push(null);
		} else {
			try {
				stack.push(Long.valueOf((String) o));
			} catch (NumberFormatException e) {
				stack.push(null);
			}
		}
	}
}
