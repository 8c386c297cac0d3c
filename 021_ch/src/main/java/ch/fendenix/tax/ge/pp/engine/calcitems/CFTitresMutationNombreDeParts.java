/*
 * Pops an operation string and then a number from the engine stack and pushes the number signed by
 * the operation's last character: the value itself for a trailing '+', its negation for a trailing
 * '-', and null when the operation is null.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/** Evaluates the mutation of the number of parts held by some titre */
public class CFTitresMutationNombreDeParts implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {

		String operation = StackUtil.getString(stack);
		// The number is popped before any branch runs, so both operands leave the stack even when
		// the operation is null.
		double value = StackUtil.getDouble(stack);

		if (operation == null) {
			stack.push(null);
			
		} else if (operation.endsWith("+")) {
			stack.push(value);
			
		} else if (operation.endsWith("-")) {
			// Example: an operation ending in '-' with 10 pushes -10.0.
			stack.push(-value);
			
		} else {
			// Any other ending is rejected and nothing is pushed.
			throw new IllegalArgumentException("Operation string must either end with '+' or '-'.");
		}
	}

}
