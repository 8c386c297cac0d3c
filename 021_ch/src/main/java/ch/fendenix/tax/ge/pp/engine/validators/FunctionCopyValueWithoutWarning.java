/*
 * Validator that replaces an incoming value with another item's value under the same model key
 * when that incoming value is null or unchanged. initializeReferences stores the owning item, and
 * validate uses it later.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Synchronisiert den Wert mit dem Wert von einem anderen Feld (itemToSynchronize), wenn der neue Wert leer ist oder
 * dem alten entspricht, ohne dass eine fonction copy warning erscheint.
 */
public class FunctionCopyValueWithoutWarning implements Validator {
	private Reference itemToSynchronize = null;
	private LogicModelItem thisItem = null;

	public FunctionCopyValueWithoutWarning(Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// Must run before validate, because thisItem stays null until here and validate reads its
		// name.
		this.itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
		thisItem = logicModelItem;
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		System.out.println("CALLED");
		// A recalculation pass returns the incoming DTO untouched, so no synchronisation happens.
		if (dataModel.isRecalculating()) {
			return modelItemDTO;
		}

		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));

		Object vOld = (miDTO == null) ? null : miDTO.getValue();
		Object vNew = modelItemDTO.getValue();
		// Null-safe comparison: an old null and a new null count as equal.
		boolean equals = (vOld == null) ? (vNew == null) : (vOld.equals(vNew));

		// Old 5, new 5 copies the source value; old 5, new 7 keeps 7; a new null always copies.
		if (equals || modelItemDTO.getValue() == null) {
			miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));
			// With no source entry, the incoming DTO is returned as it came.
			if (miDTO != null) {
				modelItemDTO = modelItemDTO.clone(miDTO.getValue());
			}
		}
		return modelItemDTO;
	}
}
