/*
 * Sets the item to 0 when the referenced married item holds Boolean true and the item has no value
 * yet; a value already present is kept as it is.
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
 *	Setzt den Wert auf 0, wenn verheiratet und noch kein Wert gesetzt ist
 */
public class ZPVEhepartnerValidator implements Validator  {

	private Reference verheiratet;

	public ZPVEhepartnerValidator(Reference verheiratet) {
		this.verheiratet = verheiratet;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// A missing reference fails model setup here rather than causing a null access in
		// validate.
		if(this.verheiratet == null){
			throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
		}
		this.verheiratet.registerListenerOnReference(logicModel, logicModelItem, false);

	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		//Wert von ZPVEhepartner wurde (durch Benutzer moeglicherweise) schon gesetzt
		if(result.getValue() != null){
			return result;
		}

		ModelItemDTO verheiratetDTO = dataModel.get(EngineUtil.mergeModelKey(this.verheiratet.getName(), dataModelKey));
		// Only a Boolean true counts; null, false or a non-Boolean value leaves the item empty.
		if(verheiratetDTO != null && verheiratetDTO.getValue() instanceof Boolean && ((Boolean) verheiratetDTO.getValue()).booleanValue()){
			// The 0 is stored as a Long.
			result = result.clone(Long.valueOf(0));
		}
		return result;
	}

}
