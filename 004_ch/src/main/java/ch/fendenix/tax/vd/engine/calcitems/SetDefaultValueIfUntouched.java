package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/** IItemValidator: Der Parameter value wird nur dann zurück gegeben, wenn das aktuelle ItemDTO nicht touched ist. */
public class SetDefaultValueIfUntouched implements Validator {

	private final CalcItem[] calcItems;

	/** @param calcItems die CalcItem, welche den value auf den Stack legen. */
	public SetDefaultValueIfUntouched(CalcItem[] calcItems) {
		this.calcItems = calcItems;

	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		for (CalcItem ci : calcItems) {
			if (ci instanceof Reference) {
				((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
			} else if (ci instanceof ComplexCalcItem) {
				((ComplexCalcItem) ci).initializeReferences(logicModel, logicModelItem);
			}
		}
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		// 1) Evaluate calcItems to determine value on Stack
		FastStack stack = new FastStack();
		for (CalcItem calcItem : calcItems) {
			calcItem.evaluate(dataModel, stack, dataModelKey);
		}
		// 2) Retrieve value from stack
		Object calcItemsResult = (stack.size() > 0) ? stack.pop() : null;

		// 3) Apply on modelItem if modelItem is untouched and there is no value on it already
		if (result.getValue() == null && !modelItemDTO.isTouched()) {
			// Returns a clone carrying the computed value, so the passed DTO is not changed here.
			result = result.clone(calcItemsResult);
		}
		return result;
	}

}
