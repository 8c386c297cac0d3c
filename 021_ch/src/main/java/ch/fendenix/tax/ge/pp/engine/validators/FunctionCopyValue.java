/*
 * keeps this item's value equal to a referenced item under the same data-model key, and flags a
 * warning when they differ. initializeReferences must run before validate, since it sets thisItem,
 * which validate uses to look up the stored value.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * updates itself when itemToSynchronize has changed so that so that itemToSynchronize == thisItem
 */
public class FunctionCopyValue implements Validator {

	Reference itemToSynchronize = null;
	/**
	 * set only by initializeReferences; null until then.
	 */
	LogicModelItem thisItem = null;

	public FunctionCopyValue(Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;
	}

	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
		thisItem = logicModelItem;
	}


	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		// the stored value, used to tell whether the incoming value was edited.
		ModelItemDTO oldModelItem = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		ModelItemDTO referencedItem = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));

		// copies the referenced value only if the incoming value is null or unchanged (stored 100,
		// incoming 100, referenced 150 gives 150), not while recalculating.
		if ((modelItemDTO.getValue() == null || valueEquals(modelItemDTO, oldModelItem)) && !dataModel.isRecalculating() && referencedItem != null) {
			modelItemDTO = modelItemDTO.clone(referencedItem.getValue());
		}
		// a remaining difference keeps the value but adds a warning, e.g. typed 120 against
		// referenced 150.
		if (!valueEquals(modelItemDTO, referencedItem)) {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, "warning.valeur.fiscal.capitalisation.manual", null, MessageItemDTO.TYPE_WARNING);
		}

		return modelItemDTO;
	}


	/**
	 * a missing item counts as a null value, and two nulls are equal.
	 */
	private boolean valueEquals(ModelItemDTO modelItemDTO, ModelItemDTO oldModelItem) {
		Object vOld = (oldModelItem == null ? null : oldModelItem.getValue());
		Object vNew = (modelItemDTO.getValue());
		return (vOld == null ? vNew == null : vOld.equals(vNew));
	}

}
