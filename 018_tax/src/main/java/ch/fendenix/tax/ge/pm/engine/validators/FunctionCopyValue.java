package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * validator copying the value of an item to another:
 * - items whose value was changed by the user are not copied
 * - a message is set in case the value differ
 * - with forceTouched the item is marked as touched when the message is set
 */
public class FunctionCopyValue implements Validator {

	/**
	 * Set only in initializeReferences, so validate must not run before it.
	 */
	protected Reference itemToSynchronize = null;
	protected LogicModelItem thisItem = null;
	protected String warning = "warning.valeur.fiscal.capitalisation.manual";
	protected boolean forceTouched = false;
	
	/**
	 * @param itemToSynchronize item whose value is copied
	 */
	public FunctionCopyValue(Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;		
	}
	
	public FunctionCopyValue(Reference itemToSynchronize, String warning) {
		this.itemToSynchronize = itemToSynchronize;	
		this.warning = warning;
	}
	
	public FunctionCopyValue(Reference itemToSynchronize, boolean forceTouched) {
		this.itemToSynchronize = itemToSynchronize;	
		this.forceTouched = forceTouched;		
	}
	
	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
		thisItem = logicModelItem;
	}
	
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		// items in STATE_DISABLED are left as they are
		if (modelItemDTO.getState() == ModelItemDTO.STATE_DISABLED) {
			return modelItemDTO;
		}
		
		// other items
		ModelItemDTO oldModelItem = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		ModelItemDTO referencedItem = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));
		
		// in case the value is empty or unchanged, take the referenced value (not during re-calculation)
		// in any other case - use the value as set by the user
		if ((modelItemDTO.getValue() == null || valueEquals(modelItemDTO, oldModelItem)) && (!dataModel.isRecalculating()) && referencedItem != null) {
			modelItemDTO = modelItemDTO.clone(referencedItem.getValue());
		}

		// set warning in case it is not equal
		if (!valueEquals(modelItemDTO, referencedItem)) {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, warning, null, MessageItemDTO.TYPE_WARNING);
			if (forceTouched) {
				modelItemDTO.setTouched();
			}
		}

		return modelItemDTO;
	}

	/**
	 * null-safe comparison of the values of both items
	 */
	protected boolean valueEquals(ModelItemDTO modelItemDTO, ModelItemDTO oldModelItem) {
		Object vOld = (oldModelItem == null) ? null : oldModelItem.getValue();
		Object vNew = modelItemDTO.getValue();
		return (vOld == null) ? (vNew == null) : vOld.equals(vNew);
	}


}
