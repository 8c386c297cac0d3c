/*
 * Mirrors itemToSynchronize into this item whenever the incoming value matches what the data model
 * already stores for this item. A changed value is kept, and an unchanged one is replaced by the
 * synchronized item's value, null included. Unlike SituationProfessionnelleRetraiteValidator, it
 * copies a value of any type without checking it against a flag. Recalculation skips the whole
 * step.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class SituationProfessionnelleValidator implements Validator {
	
	private Reference itemToSynchronize = null;
	/**
	 * Set only by initializeReferences; validate reads this item's stored value through its name,
	 * so it needs that call first.
	 */
	private LogicModelItem thisItem = null;
	
	 
	public SituationProfessionnelleValidator(Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem)
			throws InvalidModelException {

		itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
		
		thisItem = logicModelItem;
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		if (dataModel.isRecalculating()){
			return modelItemDTO;
		}

		boolean equals = false;
		
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(),dataModelKey));
		Object vOld = (miDTO == null) ? null : miDTO.getValue();
		Object vNew = modelItemDTO.getValue();

		if (vOld != null) {
			equals = vOld.equals(vNew);
		}
		else {
			equals = (vNew == null);
		}
		
		if(equals == true){
			miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(),dataModelKey));
			if (miDTO != null) {
				modelItemDTO = modelItemDTO.clone(miDTO.getValue());
			}		
		}
		
		return modelItemDTO;
	}

}
