/*
 * Resolves a translated message by popping its key, then passing every remaining stack element as
 * a format argument to SharedUtils.translate. Long arguments are first turned into strings grouped
 * with an apostrophe. The resolved string is pushed back.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;

public class CFMessage implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		// The key is mandatory, so an empty stack is rejected before anything is popped.
		if (stack.isEmpty()) {
			throw new IllegalArgumentException(
					"CFMessage needs at least 1 element on stack (the message key to resolve)");
		}
		String key = StackUtil.getString(stack);
		Iterator<Object> itr = stack.iterator();
		// The array is sized after the key is popped, giving one slot per remaining element.
		Object[] args = new Object[stack.size()];
		int i = 0;
		while (itr.hasNext()) {
			Object next = itr.next();
			// Only Long values are reformatted; Integer, Double or String arguments are passed
			// unchanged.
			if (next instanceof Long) {
				// if we have a number, we use ' as thousands separator
				DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(GeConstants.DEFAULT_LOCALE);
				dfs.setGroupingSeparator('\'');
				// The pattern has no fraction digits: 1234567 gives "1'234'567", -1500 gives
				// "-1'500" and 0 gives "0".
				DecimalFormat df = new DecimalFormat("#,###", dfs);
				String nextLong = df.format(next);
				args[i++] = nextLong;
			} else {
				args[i++] = next;
			}

		}
		String resolvedMessage = SharedUtils.translate(key, args);
		stack.push(resolvedMessage);
	}

}
