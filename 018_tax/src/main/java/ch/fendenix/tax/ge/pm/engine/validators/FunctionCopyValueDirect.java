package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

/**
 * validator copying the value of an item to another:
 * - items whose value was changed by the user are not copied
 * - a message is set in case the value differ
 * differs from FunctionCopyValue in that
 * - nothing is copied and no message is set while the item has no previous value
 * - during re-calculation an empty value is filled with the referenced value
 */
public class FunctionCopyValueDirect extends FunctionCopyValue {

	/**
	 * @param itemToSynchronize item whose value is copied
	 */
	public FunctionCopyValueDirect(Reference itemToSynchronize) {
		super(itemToSynchronize);		
	}
	
	public FunctionCopyValueDirect(Reference itemToSynchronize, String warning) {
		super(itemToSynchronize, warning);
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
		
		boolean isRecalculating = dataModel.isRecalculating();

		// in case the value is empty or unchanged, take the referenced value
		// in any other case - use the value as set by the user		
		if (modelItemDTO.getValue() == null || valueEquals(modelItemDTO, oldModelItem)) {
			if(!isRecalculating){
				if(oldModelItem != null && referencedItem != null) {
					modelItemDTO = modelItemDTO.clone(referencedItem.getValue());
				}
			}else{
				// During recalculation only a null value is filled. An unchanged non-null value is
				// left as it is.
				if(referencedItem != null){
					if(modelItemDTO.getValue() == null){
						modelItemDTO = modelItemDTO.clone(referencedItem.getValue());
					}
				}
			}
		}
		
		// set warning in case it is not equal
		if (oldModelItem != null && !valueEquals(modelItemDTO, referencedItem)) {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, warning, null, MessageItemDTO.TYPE_WARNING);
			if (forceTouched) {
				modelItemDTO.setTouched();
			}
		}
					
		return modelItemDTO;
	}

}
