/*
 * Copies the value of the rendement item into this item while the calculationDesactivee item holds
 * Boolean false. Both referenced items are read under the same data-model key as the item being
 * validated. Both are registered as listeners, so this item is validated again when either of them
 * changes.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class SetObligationTotalInteretValidator implements Validator {

	
	private final Reference calculationDesactivee;
	private final Reference rendement;
	
	public SetObligationTotalInteretValidator(Reference calculationDesactivee, Reference rendement) {
		this.calculationDesactivee = calculationDesactivee;
		this.rendement = rendement;
	}
	
	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem)
			throws InvalidModelException {

		calculationDesactivee.registerListenerOnReference(logicModel, logicModelItem, false);
		rendement.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		ModelItemDTO calculationDTO = dataModel.get(EngineUtil.mergeModelKey(calculationDesactivee.getName(),dataModelKey));
		ModelItemDTO rendementDTO = dataModel.get(EngineUtil.mergeModelKey(rendement.getName(),dataModelKey));

		// A null flag value, a non-Boolean flag or a missing rendement item all fall to the else
		// branch, and there the returned item is the one passed in, unchanged.
		if ( (rendementDTO != null) && (calculationDTO != null) && (calculationDTO.getValue() instanceof Boolean)
				&& !(Boolean) calculationDTO.getValue()) {
			result = result.clone(rendementDTO.getValue());
		} 
		else {
			result.clone(0L);
		}

		return result;
	}

}
