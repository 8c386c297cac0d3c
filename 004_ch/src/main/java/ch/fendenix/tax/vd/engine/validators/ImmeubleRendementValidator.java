/*
 * Validator that adjusts this item according to the referenced preponderance code. Code 2 makes it
 * transparent with the value FALSE, code 1 marks its state as OK and keeps its value, and any
 * other code leaves it unchanged.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class ImmeubleRendementValidator implements Validator {

	private Reference preponderance = null;


	public ImmeubleRendementValidator(Reference preponderance) {

		this.preponderance = preponderance;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

		preponderance.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@SuppressWarnings("unused")
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		ModelItemDTO selection = modelItemDTO;

		ModelItemDTO preponderanceDTO = dataModel.get(EngineUtil.mergeModelKey(preponderance.getName(), dataModelKey));

		// The code must be a Long; an Integer 2 or a missing entry falls through to the unchanged
		// item.
		if (preponderanceDTO != null && preponderanceDTO.getValue() != null && preponderanceDTO.getValue() instanceof Long) {

			long prep = (long) preponderanceDTO.getValue();

			if (prep == 2) { // Erholungliegenschaft

				// As with non-built property, the state is first set to STATE_TRANSPARENT and the
				// value then to FALSE.
				ModelItemDTO newSelection = selection.clone(ModelItemDTO.STATE_TRANSPARENT);

				return newSelection.clone(Boolean.FALSE);


			} else if (prep == 1) { // Fiction

				// Only the state is replaced here, so a value entered earlier is kept, unlike the
				// code 2 branch, which overwrites the value with FALSE.
				ModelItemDTO newSelection = selection.clone(ModelItemDTO.STATE_OK);

				return newSelection;

			}
		}

		return selection;
	}

}
