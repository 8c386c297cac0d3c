package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Simply copies the value of a specific Patrimony item to the current item. No warning handling for
 * manually changed value. Nothing is copied while recalculating.
 */
public class FunctionCopyValueWithoutWarning implements Validator {

	/**
	 * 	The item whose value must be synchronized
	 */
	private Reference itemToSynchronize	= null;

	/**
	 * 	Refrence to myself.
	 */
	private LogicModelItem thisItem			= null;

	/**
	 * 	Constructor
	 */
	public FunctionCopyValueWithoutWarning(Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException{
		itemToSynchronize.registerListenerOnReference(logicModel,logicModelItem, false);
		thisItem = logicModelItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// During recalculation the incoming value is returned untouched, even if empty.
		if(dataModel.isRecalculating()){
			return modelItemDTO;
		}

		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		Object vOld = miDTO == null ? null : miDTO.getValue();
		Object vNew = modelItemDTO.getValue();
		boolean equals = vOld == null ? vNew == null : vOld.equals(vNew);

		// Copies when the value is empty or unchanged from the stored one; a value differing from
		// the stored one is kept as a manual entry.
		if(equals || modelItemDTO.getValue() == null) {
			miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));
			// A missing synchronized item leaves the value as is, so an empty value stays empty.
			if (miDTO != null) {
				modelItemDTO = modelItemDTO.clone(miDTO.getValue());
			}
		}
		return modelItemDTO;
	}
}
