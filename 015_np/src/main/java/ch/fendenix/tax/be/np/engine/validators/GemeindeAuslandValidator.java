/*
 * Sets the municipality number to 99999 when the referenced item under the same key holds "EX". A
 * missing item, a null value or any other value leaves the number as entered.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * User kann in Zusatzinformationen neben Land noch Gemeinde auswählen:
 * falls Land = Ausland, muss BFS Nummer =99999 gesetzt werden, damit Stuefa unsere Daten versteht.
 */
public class GemeindeAuslandValidator implements Validator {

	/**
	 * Item whose value is compared with "EX".
	 */
	private Reference kantonAusland;

	public GemeindeAuslandValidator(Reference kantonAusland) {
		this.kantonAusland = kantonAusland;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		kantonAusland.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		ModelItemDTO kantonAuslandDTO = dataModel.get(EngineUtil.mergeModelKey(kantonAusland.getName(), dataModelKey));
		if (kantonAuslandDTO == null || kantonAuslandDTO.getValue() == null) {
			return result;
		}
		// equals checks both type and case, so only the String "EX" matches and "ex" does not.
		if (kantonAuslandDTO.getValue().equals("EX")) {
			// The number is stored as a Long, so the model item holds a numeric value rather than
			// text.
			result = result.clone(Long.valueOf(99999));
		}
		return result;
	}

}
