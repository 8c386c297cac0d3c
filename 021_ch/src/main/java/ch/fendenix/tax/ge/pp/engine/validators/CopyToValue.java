/*
 * Copies the value being validated into a target item, but only while the target is empty or still
 * equals what the data model holds for this item under the same key. initializeReferences must run
 * before validate, because it resolves targetItem and srcItem from the logic model. validate
 * builds both data model keys from the same dataModelKey, decides whether to copy, and writes
 * through targetItem.setValue. The incoming DTO is always returned unchanged.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.calcitems.AbsRef;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Kopiert den Wert in ein anderes Feld, solange dieses Feld leer ist oder noch den bisherigen Wert dieses Feldes
 * besitzt.
 */
public class CopyToValue implements Validator {

	private final Reference targetItemRef;

	private LogicModelItem srcItem = null;
	private LogicModelItem targetItem = null;

	public CopyToValue(Reference targetItemRef) {
		this.targetItemRef = targetItemRef;
	}

	@Override
	public void initializeReferences(
		Map<String, LogicModelItem> logicModel,
		LogicModelItem logicModelItem
	) throws InvalidModelException {
		// The target is later fetched from logicModel by its bare name, so any reference type
		// other than AbsRef is rejected.
		if (!(targetItemRef instanceof AbsRef)) {
			throw new InvalidModelException("Target item must be an absolute reference.");
		}
		targetItemRef.registerListenerOnReference(logicModel, logicModelItem, false);
		targetItem = logicModel.get(targetItemRef.getName());
		srcItem = logicModelItem;
	}

	@Override
	public ModelItemDTO validate(
		LogicModelItem.ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO modelItemDTO
	) {
		String targetItemDmk = EngineUtil.mergeModelKey(targetItem.getName(), dataModelKey);
		ModelItemDTO targetItemDTO = dataModel.get(targetItemDmk);

		// A missing target entry is treated as an empty DTO, so the value is copied.
		if (targetItemDTO == null) {
			targetItemDTO = new ModelItemDTO(null);
		}

		// determine whether we should copy the value
		boolean doCopy = false;
		Object targetItemValue = targetItemDTO.getValue();
		if (targetItemValue == null) {
			// always copy if there is no value yet
			doCopy = true;
		} else {
			// check against old value
			String thisItemDmk = EngineUtil.mergeModelKey(srcItem.getName(), dataModelKey);
			ModelItemDTO oldSrcItemDTO = dataModel.get(thisItemDmk);
			// If the source has no entry yet, Integer 0 stands in for it. A target holding Integer
			// 0 is then overwritten, but a Double 0.0 is not, because equals also compares types.
			Object oldSrcItemValue = oldSrcItemDTO != null ? oldSrcItemDTO.getValue() : Integer.valueOf(0);
			doCopy = targetItemValue.equals(oldSrcItemValue);
		}

		if (doCopy) {
			// Cloning the target DTO keeps its other fields and replaces only the value.
			targetItem.setValue(dataModel, targetItemDmk, targetItemDTO.clone(modelItemDTO.getValue()), "false");
		}

		return modelItemDTO;
	}

}
