/*
 * Forces this item to false while the isDisabled item holds Boolean true, except during
 * recalculation. An item without a value stays empty, and a missing or non-Boolean isDisabled item
 * leaves the item unchanged. Listening on isDisabled makes the check run again when it changes.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class SituationProfessionnelleSansActiviteValidator implements Validator {

	private Reference isDisabled = null;


	public SituationProfessionnelleSansActiviteValidator(Reference isDisabled) {
		this.isDisabled = isDisabled;
	}

	@Override
	public void initializeReferences(
		Map logicModel,
		LogicModelItem logicModelItem) throws InvalidModelException {

		isDisabled.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		if (dataModel.isRecalculating()){
			return modelItemDTO;
		}


		ModelItemDTO sansActiviteDTO = modelItemDTO;
		ModelItemDTO refDTO = dataModel.get(EngineUtil.mergeModelKey(isDisabled.getName(),dataModelKey));

		if((sansActiviteDTO != null) && sansActiviteDTO.getValue() != null
				&& (refDTO != null) && (refDTO.getValue() instanceof Boolean)){


			if((Boolean) refDTO.getValue() == true){
				// Example: a value of true with isDisabled true comes back as a clone holding
				// false, and a value already false is cloned to false as well.
				return sansActiviteDTO.clone(false);
			}
		}

		return sansActiviteDTO;
	}
}
