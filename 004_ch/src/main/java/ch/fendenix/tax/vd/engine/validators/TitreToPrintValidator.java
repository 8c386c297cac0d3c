/*
 * Sets this item to the String form of the titre item's value, or to "3" when that item is missing
 * or empty, and runs again whenever titre changes.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class TitreToPrintValidator implements Validator {

	private final Reference titre;

	/**
	 * The argument named kantonAusland becomes the titre reference.
	 */
	public TitreToPrintValidator(Reference kantonAusland) {
		this.titre = kantonAusland;
	}

	@Override
	public void initializeReferences(
		Map logicModel,
		LogicModelItem logicModelItem) throws InvalidModelException {
		titre.registerListenerOnReference(logicModel, logicModelItem, false);

	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		ModelItemDTO titreDTO = dataModel.get(EngineUtil.mergeModelKey(titre.getName(),dataModelKey));

		ModelItemDTO titreToPrintDTO = modelItemDTO;

		 if (titreDTO==null || titreDTO.getValue() == null){
			 return titreToPrintDTO.clone("3");
		 }
		 // The value goes through toString, so a Long 2 becomes "2" and the result is always a
		 // String.
		 return titreToPrintDTO.clone(titreDTO.getValue().toString());
	}
}
