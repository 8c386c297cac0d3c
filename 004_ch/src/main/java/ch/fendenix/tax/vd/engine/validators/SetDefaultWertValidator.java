/*
 * Validator that sets this item to a constant when the referenced entry holds a Long larger than
 * that constant; otherwise the item is returned as received.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.calcitems.Constant;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class SetDefaultWertValidator implements Validator {

	private final Reference ref;

	private final Constant value;

	public SetDefaultWertValidator(Reference ref, Constant value) {

		this.ref = ref;

		this.value = value;

	}

	@Override
	@SuppressWarnings("rawtypes")
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

		this.ref.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@SuppressWarnings("unused")
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		ModelItemDTO result = modelItemDTO;

		ModelItemDTO refDTO = dataModel.get(EngineUtil.mergeModelKey(this.ref.getName(), dataModelKey));
		if (refDTO != null) {
			if (refDTO.getValue() instanceof Long) {
				// The constant must hold a Long for this cast. With a constant of 3, a referenced
				// 5 sets the item to 3, while a referenced 3 or 2 keeps the incoming value.
				if ((Long) refDTO.getValue() > (Long) this.value.getValue()) {
					result = result.clone(this.value.getValue());
				}
			}
		}

		return result;

	}

}
