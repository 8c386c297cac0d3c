package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.presentation.cd.Messages;

/**
 * Resolve the key popped from the stack to a text message. If the key is null, an empty string is pushed.
 */
public class CFMessage implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {

		// Checked before popping so an empty stack gives a clear message naming the needed key.
		if (stack.size() < 1) {
			throw new IllegalArgumentException("CFMessage needs at least 1 element on stack (the message key to resolve)");
		}

		Object key = stack.pop();

		// A null key yields an empty string instead of a translation lookup.
		String resolvedMessage = key != null ? Messages.translate(key.toString()) : "";

		stack.push(resolvedMessage);
	}
}
