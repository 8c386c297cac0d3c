package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Kopiert den Wert des referenzierten Eintrags, solange der Wert dieses Eintrags nicht geaendert wurde,
 * ohne Feldhinweis.
 *
 */
public class FunctionCopyValueWithoutWarning implements Validator {

	// aus diesem Eintrag wird der Wert gelesen
	private Reference itemToSynchronize = null;

	// dieser Eintrag erhaelt den Wert
	private LogicModelItem thisItem = null;

	public FunctionCopyValueWithoutWarning(Reference itemToSynchronize) {

		this.itemToSynchronize = itemToSynchronize;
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
		if (dataModel.isRecalculating())
		{ return modelItemDTO; }

		// Unlike FunctionCopyOrNullifyValue, a null new value only triggers copying when the
		// stored value is also null or absent.
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		Object vOld = miDTO == null ? null : miDTO.getValue();
		Object vNew = modelItemDTO.getValue();
		boolean equals = (vOld == null ? vNew == null : vOld.equals(vNew));

		// If there is no new value entered, copy value from the item
		if (equals) {
			miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));
			// A missing referenced item leaves the value unchanged; a present item with null value
			// copies null.
			if (miDTO != null) {
				// Kopiere den Wert ohne dass ein Feldhinweis gesetzt wird
				modelItemDTO = modelItemDTO.clone(miDTO.getValue());
			}
		}

		return modelItemDTO;
	}

}
