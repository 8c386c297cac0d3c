/*
 * Takes a string of numbers separated by semicolons and pushes their sum as a double. A null or
 * empty string gives 0.0.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CFGetSummeDoubleFromString implements CalcItem {
	@Override
	public void evaluate(@NotNull LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
		String stringWithNr = StackUtil.getString(stack);
		double result = 0;
		if (stringWithNr == null || stringWithNr.isEmpty()) {
			stack.push(result);
			return;
		}

		// For example, "1.5;;2" splits into "1.5", "" and "2"; the empty part is skipped, so the
		// sum is 3.5.
		String[] tableWithNrToCalculate = stringWithNr.split(";");
		for (String elements : tableWithNrToCalculate) {
			if (Objects.equals(elements, "") || elements == null) {
				continue;
			}
			// Double.parseDouble throws NumberFormatException for any part that is not a number.
			double elementsAsDouble = Double.parseDouble(elements);
			result += elementsAsDouble;
		}
		stack.push(result);
	}
}
