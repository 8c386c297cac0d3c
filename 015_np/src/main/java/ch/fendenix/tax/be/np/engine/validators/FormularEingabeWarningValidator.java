/*
 * Runs the configured calc items on a fresh stack for the current key and checks the value left on
 * top. If that value is Boolean.TRUE, the warning text is attached with an OK state; otherwise the
 * item is returned as received.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Gibt einen Warnungstext aus, falls die Auswertung der CalcItems true ergibt.
 */
public class FormularEingabeWarningValidator implements Validator {

	private CalcItem[] calcItems;
	private String warning;

	public FormularEingabeWarningValidator(CalcItem[] calcItems, String warning) {
		// The array is copied, so later changes to the caller's array do not alter what is
		// evaluated.
		this.calcItems = calcItems.clone();
		this.warning = warning;
	}

	@Override
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// Only calc items that are References get listeners; other calc items are skipped.
		for (CalcItem ci : this.calcItems) {
			if (ci instanceof Reference) {
				((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
    }

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		FastStack stack = new FastStack();
		for (CalcItem calcItem : calcItems) {
			// Items are evaluated in array order on a single stack, and only the last value left
			// on top decides.
			calcItem.evaluate(dataModel, stack, dataModelKey);
		}
		// An empty stack gives null, which, like any value other than TRUE, adds no warning.
		Object calcItemsResult = stack.size() > 0 ? stack.pop() : null;
		if (Boolean.TRUE.equals(calcItemsResult)) {
			result = result.clone(ModelItemDTO.STATE_OK, warning, null, MessageItemDTO.TYPE_WARNING);
		}
		return result;
	}
}
