/*
 * When this item holds the Long state 2 or 3, resets the sibling item stored under this key plus
 * "Base" to 0, makes it transparent and queues it as an asynchronous update. The item itself is
 * always returned unchanged.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class ValeurLocativeValidator implements Validator {
	
	

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		// -1 marks a missing or non-Long value and turns the whole step off.
		long state = -1;
		
		if (result.getValue() != null && result.getValue() instanceof Long) {
			state = (long) result.getValue();
		}
		
		if (state != -1) {
			

			// Example: a key "x.valeur" gives the Base key "x.valeurBase".
			String keyBase = dataModelKey + "Base";
			ModelItemDTO base = dataModel.get(keyBase);
			
			// The reset Base item goes to the model as an async update, as the engine's CopyToValue
			// changes another item.
			if (state != 1 && (state == 2 || state == 3)) {
				if (base != null) {
					base = base.clone(ModelItemDTO.STATE_TRANSPARENT);
					base = base.clone((long)0);
					dataModel.getAsyncUpdates().put(keyBase, base);
					System.out.println("");
				}
				
			}
		}
		return result;
	}

}
