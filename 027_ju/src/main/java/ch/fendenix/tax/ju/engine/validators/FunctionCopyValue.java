package ch.fendenix.tax.ju.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Dieser Validator übernimmt den Wert eines anderen Feldes und setzt eine Warnung,
 * wenn der Wert sich vom referenzierten Feld unterscheidet.
 */
public class FunctionCopyValue implements Validator {

	/* The items references */
	private Reference itemToSynchronize = null;
	/**
	 * Set in initializeReferences. validate relies on it being called first.
	 */
	private LogicModelItem thisItem = null;

	public FunctionCopyValue(Reference _itemToSynchronize) {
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

		ModelItemDTO oldModelItem = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		ModelItemDTO referencedItem = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));

		// Wenn erstmalig neu belegt oder Änderung aber nicht aus einem reCalculate
		// heraus, so darf der gelesene Wert nur in den speziellen Ausnahmefällen
		// uebernommen werden.
		if ((modelItemDTO.getValue() == null
				|| valueEquals(modelItemDTO, oldModelItem))
						&& !dataModel.isRecalculating()
				) {
			if (referencedItem != null) {
				modelItemDTO = modelItemDTO.clone(referencedItem.getValue());
			} 
		} 

		// Any difference from the referenced field, including a copy that just happened, is
		// flagged with a level 2 warning.
		if (!valueEquals(modelItemDTO, referencedItem)) {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING,
					"warning.valeur.fiscal.capitalisation.manual", null, MessageItemDTO.TYPE_WARNING);
		}

		return modelItemDTO;
	}

	@SuppressWarnings("unchecked")
	private boolean valueEquals(ModelItemDTO modelItemDTO, ModelItemDTO oldModelItem) {
		Object vOld = ((oldModelItem == null) ? null : oldModelItem.getValue());
		Object vNew = modelItemDTO.getValue();
		return vOld == null ? vNew == null : vOld.equals(vNew);
	}
}
