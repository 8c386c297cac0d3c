package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Copies the value of this item to a target item, skipping the copy while the data model is recalculating.
 */
public class CopyToValueSkipImport implements Validator {
	private final Reference targetItemRef;

	private final CalcItem[] calcItemsForCondition;

	private LogicModelItem srcItem = null;

	private LogicModelItem targetItem = null;

	public CopyToValueSkipImport(Reference targetItemRef) {
		this(targetItemRef, null);
	}

	public CopyToValueSkipImport(Reference targetItemRef, CalcItem[] calcItemsForCondition) {
		this.targetItemRef = targetItemRef;
		this.calcItemsForCondition = calcItemsForCondition;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeReferences(@NonNull Map<String, LogicModelItem> logicModel, @NonNull LogicModelItem logicModelItem) throws InvalidModelException {

		this.targetItemRef.registerListenerOnReference(logicModel, logicModelItem, false);
		this.targetItem = logicModel.get(this.targetItemRef.getName());
		this.srcItem = logicModelItem;
		if (this.calcItemsForCondition != null) {
			for (final CalcItem calcItem : this.calcItemsForCondition) {
				if (calcItem instanceof Reference) {
					((Reference)calcItem).registerListenerOnReference(logicModel, logicModelItem, false);
				} else if (calcItem instanceof ComplexCalcItem) {
					((ComplexCalcItem)calcItem).initializeReferences(logicModel, logicModelItem);
				}
			}
		}
	}

	/**
	 * Writes this item's value to the target as a pending async update. The item's own DTO is
	 * always returned unchanged.
	 */
	@Override
	public @NonNull ModelItemDTO validate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull String dataModelKey, @NonNull ModelItemDTO modelItemDTO) {
		String targetItemDmk = EngineUtil.mergeModelKey(this.targetItem.getName(), dataModelKey);
		ModelItemDTO targetItemDTO = dataModel.get(targetItemDmk);

		// STATE_DISABLED: the item is left untouched
		if (modelItemDTO.getState() == ModelItemDTO.STATE_DISABLED) {
			return modelItemDTO;
		}
		// this in the case the item that should contain the copied value is invisible (= not present in the model)
		if (targetItemDTO == null) {
			// A target with a null value always takes the copy below.
			targetItemDTO = new ModelItemDTO(null);
		}

		boolean doCopy = true;
		String thisItemDmk = EngineUtil.mergeModelKey(this.srcItem.getName(), dataModelKey);
		final ModelItemDTO oldSrcItemDTO = dataModel.get(thisItemDmk);
		// A missing source entry counts as 0. A target still holding 0 then counts as unchanged
		// and is overwritten.
		Object oldSrcItemValue = oldSrcItemDTO != null ? oldSrcItemDTO.getValue() : 0;

		if (calcItemsForCondition != null) {
			FastStack stack = new FastStack();
			for (final CalcItem calcItem : calcItemsForCondition) {
				try {
					calcItem.evaluate(dataModel, stack, dataModelKey);
				} catch (final RuntimeException rte) {
					throw new IllegalArgumentException("Error evaluating CalcItem: " + dataModelKey, rte);
				}
			}
			// Only the top of the stack decides. An empty stack or a null result cancels the copy,
			// and a non-Boolean result throws ClassCastException.
			if (!stack.isEmpty()) {
				Object calcItemsResult = stack.pop();
				if (calcItemsResult != null) {
					doCopy = (Boolean)calcItemsResult;
				} else {
					doCopy = false;
				}
			} else {
				doCopy = false;
			}
		}

		// schaue ob es bereits ein Update für diese ModelItemDTO ist. Ja? => benutze Werden welche in der AsyncUpdateMap,
		// ansonsten die ModelItemDTO welche in der DataModelKey steht.
		Map<String, ModelItemDTO> asyncUpdateMap = dataModel.getAsyncUpdates();

		if (dataModel.isRecalculating()) {
			// no copy while recalculating
			doCopy = false;
		}

		if (doCopy) {
			final Object targetItemValue = targetItemDTO.getValue();
			if (targetItemValue == null) {
				doCopy = true;
			} else {
				final ModelItemDTO asyncUpdate = asyncUpdateMap.get(targetItemDmk);
				Object asyncTargetItemValue = targetItemValue;
				if (asyncUpdate != null) {
					asyncTargetItemValue = asyncUpdate.getValue();
				}
				// Copies only if the target still equals the source's previous value, preferring
				// the target's pending async value. A target that was changed separately is
				// therefore not overwritten.
				doCopy = areMeaningfullyEquals(asyncTargetItemValue, oldSrcItemValue);
			}
			if (doCopy) {
				// The new value goes into the async update map, not directly into the data model.
				asyncUpdateMap.put(targetItemDmk, targetItemDTO.clone(modelItemDTO.getValue()));
			}
		}

		// if dataModel is recalculating and no copy is done, the item must be removed from the UI Update Map
		if (!doCopy && dataModel.isRecalculating()) {
			asyncUpdateMap.remove(targetItemDmk);
		}

		return modelItemDTO;
	}

	/**
	 * compare null values and other values for equality
	 */
	private boolean areMeaningfullyEquals(Object left, Object right) {
		// A null on the right matches only a null on the left.
		if (right == null) {
			return (left == null);
		}
		if (left == null) {
			return false;
		}

		// numbers of different types are compared by their double value
		if ((left instanceof Number) && (right instanceof Number)) {
			// Integer 5 and Double 5.0 count as equal. Through Double.compareTo, NaN equals NaN,
			// while 0.0 and -0.0 differ.
			int cmp = Double.valueOf(((Number)left).doubleValue()).compareTo(Double.valueOf(((Number)right).doubleValue()));
			return (cmp == 0);
		}

		return (left.equals(right));
	}
}
