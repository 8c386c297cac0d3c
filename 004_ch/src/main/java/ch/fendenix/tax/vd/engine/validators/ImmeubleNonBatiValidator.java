/*
 * Validator that switches this item off when the referenced non-built property flag is TRUE, by
 * making it transparent and setting its value to FALSE; in every other case the item is returned
 * untouched.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class ImmeubleNonBatiValidator implements Validator {

	private Reference immeubleNonBati = null;

	public ImmeubleNonBatiValidator(Reference immeubleNonBati) {

		this.immeubleNonBati = immeubleNonBati;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

		immeubleNonBati.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@SuppressWarnings("unused")
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		ModelItemDTO selection = modelItemDTO;

		ModelItemDTO immeubleNonBatiDTO = dataModel.get(EngineUtil.mergeModelKey(immeubleNonBati.getName(), dataModelKey));

		// Only a Boolean counts here; a missing entry, a null value or a value of another type,
		// such as a Long 1, leaves the item as it is.
		if (immeubleNonBatiDTO != null && immeubleNonBatiDTO.getValue() != null && immeubleNonBatiDTO.getValue() instanceof Boolean) {

			boolean isNonBati = (Boolean) immeubleNonBatiDTO.getValue();

			if (isNonBati) {
				// The state is changed first and the value second, with each clone building on the
				// previous result, so the returned item carries both.
				ModelItemDTO newSelection = selection.clone(ModelItemDTO.STATE_TRANSPARENT);
				return newSelection.clone(Boolean.FALSE);
			}
		}

		return selection;
	}

}
