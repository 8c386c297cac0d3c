package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/**
 * Checks case-insensitively if the string starts with the prefix popped first from the stack.
 */
public class CFStartWith implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		// The prefix is on top of the stack. A null prefix with a non-null string throws a
		// NullPointerException.
		String prefix = StackUtil.getString(stack);
		String str = StackUtil.getString(stack);
		// A null string yields null. Otherwise the result is a Boolean comparison with both sides
		// lowercased.
		stack.push(str != null ? Boolean.valueOf(str.toLowerCase().startsWith(prefix.toLowerCase())) : null);
	}
}
