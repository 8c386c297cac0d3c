package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Kopiert den Wert des Objekts das via Referenz bestimmt wird in das DataModel, wenn der User den Eintrag nicht
 * selber bearbeitet hat. Ein Long-Wert 0 wird dabei zu NULL.
 *
 */
public class FunctionCopyOrNullifyValue implements Validator {

	// aus diesem Eintrag wird der Wert gelesen
	private Reference itemToSynchronize = null;

	// dieser Eintrag erhaelt den Wert
	private LogicModelItem thisItem = null;

	/**
	 * @param itemToSynchronize Reference auf das Objekt, das uebernommen werden soll, kann auch eine Constant sein
	 */
	public FunctionCopyOrNullifyValue(Reference itemToSynchronize) {

		this.itemToSynchronize = itemToSynchronize;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

		itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
		thisItem = logicModelItem;
	}

	@SuppressWarnings("unused")
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		// The stored value is read to detect whether the user changed the field since the last
		// copy.
		ModelItemDTO oldModelItem = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		ModelItemDTO referencedItem = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));
		// wenn der User den Eintrag nicht selber bearbeitet
		if (modelItemDTO.getValue() == null || valueEquals(modelItemDTO, oldModelItem)) {

			// we need to check for dataModel.isRecalculating() because otherwise top-down
			// recalculations of casInfo would trigger the calculations in the wrong order!
			if (!dataModel.isRecalculating()) {

				// If the referenced item is absent, the current value is kept.
				if (referencedItem != null) {

					// get the value
					Object value = referencedItem.getValue();

					// if value is long and zero, then set to null (remove a value that was calculated before)
					if (value != null && (value instanceof Long) && (long) value == 0) {
						modelItemDTO = modelItemDTO.clone(null);

					} else
					{ modelItemDTO = modelItemDTO.clone(referencedItem.getValue()); }
				}
			}
		}

		return modelItemDTO;
	}

	/**
	 * Compares the values of both items, null-safe.
	 *
	 * @param modelItemDTO
	 * @param oldModelItem
	 * @return
	 */
	private boolean valueEquals(ModelItemDTO modelItemDTO, ModelItemDTO oldModelItem) {
		// A missing stored item is treated like a null value.
		Object vOld = oldModelItem == null ? null : oldModelItem.getValue();
		Object vNew = modelItemDTO.getValue();
		return (vOld == null ? vNew == null : vOld.equals(vNew));
	}

}
