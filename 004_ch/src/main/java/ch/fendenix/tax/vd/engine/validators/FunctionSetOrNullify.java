package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class FunctionSetOrNullify implements Validator {

	// bestimmt, ob der Wert gesetzt (1) oder geloescht wird
	private Reference itemToSynchronize = null;

	// dieser Eintrag wird ausgelesen
	private final Reference valueToSet;

	private LogicModelItem thisItem = null;

	/**
	 * @param valueToSet Reference auf das Objekt, das uebernommen werden soll, kann auch eine Constant sein
	 */
	public FunctionSetOrNullify(Reference valueToSet, Reference itemToSynchronize) {

		this.itemToSynchronize = itemToSynchronize;
		this.valueToSet = valueToSet;
	}

	@Override
	public void initializeReferences(@SuppressWarnings("rawtypes") Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

		itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
		thisItem = logicModelItem;
	}

	@SuppressWarnings("unused")
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		// we need to check for dataModel.isRecalculating() because otherwise top-down
		// recalculations of casInfo would trigger the calculations in the wrong order!
		if (dataModel.isRecalculating()) {
			return modelItemDTO;
		}


		ModelItemDTO miDTOValueToSet = dataModel.get(EngineUtil.mergeModelKey(valueToSet.getName(), dataModelKey));
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));

		// Only acts when the stored value is non-null and equal to the incoming one; a null or
		// changed value is left as entered.
		if (miDTO != null && miDTO.getValue() != null && miDTO.getValue().equals(modelItemDTO.getValue())) {

			ModelItemDTO miDTOitemToSync = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));

			// The cast assumes a Long; any other type here throws a ClassCastException.
			if (miDTOitemToSync != null && miDTOitemToSync.getValue() != null && ((Long) miDTOitemToSync.getValue()).longValue() == 1) {
				// Kopiere den Wert ohne dass ein Feldhinweis gesetzt wird
				modelItemDTO = modelItemDTO.clone(miDTOValueToSet.getValue());

			} else
			{ modelItemDTO = modelItemDTO.clone(null); }
		}

		return modelItemDTO;
	}

}
