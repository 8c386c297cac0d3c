/*
 * Runs a fixed sequence of CalcItems on a fresh FastStack for the current key. When the value on
 * top of the stack afterwards is Boolean.TRUE, the warning text is attached to the item with state
 * OK. Every CalcItem that is a Reference gets a listener, so a change to its source runs the
 * validation again.
 */
package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

public class FormularEingabeWarningValidator implements Validator {

	private final CalcItem[] calcItems;
	private final String warning;

	/**
	 * Executes calc-items on the fly and, if the result is true, shows the warning-message
	 */
	public FormularEingabeWarningValidator(CalcItem[] calcItems, String warning) {
		// Copies the array, so later changes to the caller's array do not change which items are
		// evaluated or their order.
		this.calcItems = calcItems.clone();
		this.warning = warning;
	}

	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		for (CalcItem ci : calcItems) {
			if (ci instanceof Reference) {
				((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}

	}

	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		// A new stack on each call keeps evaluations from seeing values left over from earlier
		// runs.
		FastStack stack = new FastStack();
		for (CalcItem calcItem : calcItems) {
			calcItem.evaluate(dataModel, stack, dataModelKey);
		}

		// Only the topmost value decides. An empty stack, or any value other than Boolean.TRUE,
		// returns the item unchanged with its existing state and message.
		Object calcItemsResult = stack.size() > 0 ? stack.pop() : null;
		if (Boolean.TRUE.equals(calcItemsResult)) {
			result = result.clone(ModelItemDTO.STATE_OK, warning, null, MessageItemDTO.TYPE_WARNING);
		}

		return result;
	}
}
