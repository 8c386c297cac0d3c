/*
 * Fills an empty field with a computed default. When the DTO value is null, the CalcItems are
 * evaluated in array order and the top of the stack becomes the new value. An existing value,
 * including zero or an empty string, is never overwritten.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class SetDefaultValueValidator implements Validator {
	private CalcItem[] calcItems;

	public SetDefaultValueValidator(CalcItem[] calcItems) {
		this.calcItems = calcItems;
	}

	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		for (int i = 0; i < this.calcItems.length; i++) {
			CalcItem ci = this.calcItems[i];

			if (ci instanceof Reference) {
				((Reference)ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
	}

	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		// The condition is evaluated only for null values, so its items are not consulted
		// otherwise.
		if(result.getValue() == null) {
			FastStack stack = new FastStack();

			for (int i = 0; i < this.calcItems.length; i++) {
				this.calcItems[i].evaluate(dataModel, stack, dataModelKey);
			}

			// If nothing was pushed, null is cloned in, so the value stays null.
			Object calcItemsResult = stack.size() > 0 ? stack.pop() : null;
			result = result.clone(calcItemsResult);
		}

		return result;
	}
}
