/*
 * Copies the Boolean of itemToSynchronize into this item, but only when that Boolean equals
 * flagConstant and the incoming value is the same as the value the data model already holds for
 * this item. A changed value therefore passes through untouched, and nothing happens while the
 * model is recalculating.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.calcitems.Constant;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class SituationProfessionnelleRetraiteValidator implements Validator {
	
	private Reference itemToSynchronize = null;
	private Constant flagConstant = null;
	/**
	 * Set in initializeReferences, which therefore has to run before validate; its name gives the
	 * key under which this item's current value is read.
	 */
	private LogicModelItem thisItem = null;
	
	
	public SituationProfessionnelleRetraiteValidator(Constant flagConstant, Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;
		this.flagConstant = flagConstant;
	}

	@Override
	public void initializeReferences(
		Map logicModel,
		LogicModelItem logicModelItem) throws InvalidModelException {
		itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
		
		thisItem = logicModelItem;
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		
		if (dataModel.isRecalculating()){
			return modelItemDTO;
		}
		
		boolean flag = (Boolean) flagConstant.getValue();
		boolean equals = false;
		
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(),dataModelKey));
		Object vOld = (miDTO == null) ? null : miDTO.getValue();
		Object vNew = modelItemDTO.getValue();
		
		// Null-safe comparison: two nulls count as equal, and a null old value never equals a
		// non-null new one.
		if (vOld != null) {
			equals = vOld.equals(vNew);
		}
		else {
			equals = (vNew == null);
		}
		
		if(equals == true){ 
			miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(),dataModelKey));
			if (miDTO != null && 
					(miDTO.getValue() instanceof Boolean) &&
					(((Boolean) miDTO.getValue()).booleanValue() == flag) ) {

				modelItemDTO = modelItemDTO.clone(miDTO.getValue());
			}		
		}
		
		return modelItemDTO;
	}
}
