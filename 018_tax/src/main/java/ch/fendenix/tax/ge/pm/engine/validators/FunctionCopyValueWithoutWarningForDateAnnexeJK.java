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
 * manually changed value. An existing value is kept while recalculating.
 *
 */
public class FunctionCopyValueWithoutWarningForDateAnnexeJK implements Validator {

	/**
	 * 	The item whose value must be synchronized
	 */
	private Reference itemToSynchronize = null;

	/**
	 * 	Refrence to myself.
	 */
	private LogicModelItem thisItem = null;

	/**
	 * 	Constructor
	 */
	public FunctionCopyValueWithoutWarningForDateAnnexeJK(Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException{
		// No fire on the synchronized item, so the copy runs only when this item itself is
		// validated.
		itemToSynchronize.registerListenerOnReference(logicModel,logicModelItem, false);
		thisItem = logicModelItem;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// While recalculating, an already present value is kept; an empty value is still synchronized.
		if(modelItemDTO.getValue() != null && dataModel.isRecalculating()){
			// Unlike the variant without this exception, an empty value is still filled during
			// recalculation.
			return modelItemDTO;
		}

		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		Object vOld = miDTO == null ? null : miDTO.getValue();
		Object vNew = modelItemDTO.getValue();
		// Null-safe equality: the stored value counts as null when the item is missing, so empty
		// matches empty.
		boolean equals = vOld == null ? vNew == null : vOld.equals(vNew);

		// Copies only over an empty or unchanged value, so a manually entered value survives; a
		// missing synchronized item leaves it as is.
		if(equals || modelItemDTO.getValue() == null) {
			miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));
			if (miDTO != null) {
				modelItemDTO = modelItemDTO.clone(miDTO.getValue());
			}
		}
		return modelItemDTO;
	}
}
