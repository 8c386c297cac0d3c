/*
 * Adds a warning to a field when a condition holds. The CalcItems are evaluated in array order on
 * a new stack, and if the top value is Boolean TRUE, the DTO is cloned with STATE_WARNING and the
 * configured message key.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class NotOptimalChoiceWarningValidator implements Validator {
	private CalcItem[] calcItems;
	private String messageKey;

	public NotOptimalChoiceWarningValidator(CalcItem[] calcItems,
			String messageKey) {
		this.calcItems = calcItems;
		this.messageKey = messageKey;
	}

	/**
	 * References in the condition register listeners for logicModelItem, so changes to referenced
	 * items reach this item.
	 */
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		for (int i = 0; i < calcItems.length; i++) {
			CalcItem ci = calcItems[i];

			if (ci instanceof Reference) {
				((Reference)ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
	}

	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		FastStack stack = new FastStack();

		for (int i = 0; i < calcItems.length; i++) {
			calcItems[i].evaluate(dataModel, stack, dataModelKey);
		}

		// An empty stack gives null, and any result other than Boolean TRUE leaves the DTO
		// unchanged; there is no default key, so messageKey is used as given.
		Object calcItemsResult = stack.size() > 0 ? stack.pop() : null;
		if (Boolean.TRUE.equals(calcItemsResult)) {
			result = result.clone(ModelItemDTO.STATE_WARNING, this.messageKey, null, MessageItemDTO.TYPE_WARNING);
		}

		return result;
	}

}
