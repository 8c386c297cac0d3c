package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

/**
 * Retrieves from the application config properties the value of the specified key.
 * Expects exactly one element on the stack of type String, which is null or a key.
 * If the key is null, no value exists or the trimmed value has a length of zero, null is pushed to the stack.
 *
 * Note that all entries are of type String
 */

public class CFApplicationConfig implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		String value = null;
		// Exactly one element is consumed from the stack.
		String key = StackUtil.getString(stack);
		if (key != null) {
			value = ApplicationConfig.getInstance().getString(key);
			if (value != null) {
				// Whitespace-only entries are treated the same as a missing entry, and null is
				// pushed.
				value = value.trim();
				if (value.length() == 0) {
					value = null;
				}
			}
		}
		stack.push(value);
	}
}
