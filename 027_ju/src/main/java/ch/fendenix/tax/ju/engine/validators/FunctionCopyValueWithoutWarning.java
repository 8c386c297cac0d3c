package ch.fendenix.tax.ju.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Dieser Validator übernimmt den Wert eines anderen Feldes.
 *
 * Im Gegensatz zur FunctionCopyValue wird kein warning gesetzt, wenn der Wert sich vom referenzierten
 * Feld unterscheided
 */
public class FunctionCopyValueWithoutWarning implements Validator {

	/* The items references */
	private Reference itemToSynchronize = null;
	private LogicModelItem thisItem = null;

	public FunctionCopyValueWithoutWarning(Reference _itemToSynchronize) {
		this.itemToSynchronize = _itemToSynchronize;
	}

	@Override
	public void initializeReferences(@NonNull Map logicModel, @NonNull LogicModelItem _logicModelItem)
			throws InvalidModelException {
		this.itemToSynchronize.registerListenerOnReference(logicModel, _logicModelItem, false);
		this.thisItem = _logicModelItem;
	}

	@NonNull
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, @NonNull String dataModelKey,
			@NonNull ModelItemDTO modelItemDTO) {

		// During recalculation the value is left exactly as given.
		if(dataModel.isRecalculating()){
			return modelItemDTO;
		}

		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		Object vOld = ((miDTO == null) ? null : miDTO.getValue());
		Object vNew = modelItemDTO.getValue();
		boolean equals = vOld == null ? vNew == null : vOld.equals(vNew);

		// Wenn erstmalig neu belegt oder Änderung aber nicht aus einem reCalculate
		// heraus, so darf der gelesene Wert nur in den speziellen Ausnahmefällen
		// uebernommen werden.
		if (equals || modelItemDTO.getValue() == null) {
			 miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));
			// A missing referenced item leaves the value as is. A present item with a null value
			// clears it.
			if (miDTO != null) {
				modelItemDTO = modelItemDTO.clone(miDTO.getValue());
			}
		}
		return modelItemDTO;
	}
}
