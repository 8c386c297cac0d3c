package ch.fendenix.tax.common.engine.validators;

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

import javax.annotation.Nonnull;

/**
 * Validator to copy the value of its own logic model item into another logic model item.
 * The value is copied if the target model item does not have a value, or if the target value equals the value the
 * source item had before this change. If condition calcItems are given, the copy is only done if they yield true.
 */
public class CopyToValue implements Validator {


	/**
	 * Name of the item that receives the copy; the resolved item is looked up from it during
	 * initializeReferences.
	 */
	private final Reference targetItemRef;
	private LogicModelItem srcItem = null;
	private LogicModelItem targetItem = null;
	private final CalcItem[] calcItemsForCondition;

	public CopyToValue(Reference targetItemRef) {
		this(targetItemRef, null);
	}

	public CopyToValue(Reference targetItemRef, CalcItem[] calcItemsForCondition) {
		this.targetItemRef = targetItemRef;
		this.calcItemsForCondition = calcItemsForCondition;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel,
		@Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		// register listener on target item
		this.targetItemRef.registerListenerOnReference(logicModel, logicModelItem, false);
		// Resolved here rather than in the constructor because the logic model map only exists
		// once references are initialized; validate relies on both fields being set.
		targetItem = logicModel.get(targetItemRef.getName());
		srcItem = logicModelItem;

		// register listener on calculated items
		if (calcItemsForCondition != null) {
			for (CalcItem calcItem : calcItemsForCondition) {
				if (calcItem instanceof Reference) {
					((Reference) calcItem).registerListenerOnReference(logicModel, logicModelItem, false);
				} else if (calcItem instanceof ComplexCalcItem) {
					((ComplexCalcItem) calcItem).initializeReferences(logicModel, logicModelItem);
				}
			}
		}
	}

	@Override
	@Nonnull
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {
		// get target model item
		String targetItemDmk = EngineUtil.mergeModelKey(targetItem.getName(), dataModelKey);
		// Key of the target item under the same data model key prefix as the source, so table rows
		// copy into the matching row.
		ModelItemDTO targetItemDTO = dataModel.get(targetItemDmk);
		if (targetItemDTO == null) {
			// If there is no DTO yet, create one first
			targetItemDTO = new ModelItemDTO(null);
		}
		// Default is to copy
		boolean doCopy = true;
		// Key of this source item in the data model; its stored DTO still holds the value from
		// before the current change, since the new value only arrives as modelItemDTO.
		String thisItemDmk = EngineUtil.mergeModelKey(srcItem.getName(), dataModelKey);
		ModelItemDTO oldSrcItemDTO = dataModel.get(thisItemDmk);
		// Value of source item before this change is definitely 0 in case it cannot be obtained
		Object oldSrcItemValue = oldSrcItemDTO != null ? oldSrcItemDTO.getValue() : 0;

		//check what to do based on calcItems
		if (calcItemsForCondition != null) {
			FastStack stack = new FastStack();
			for (CalcItem calcItem : calcItemsForCondition) {
				calcItem.evaluate(dataModel, stack, dataModelKey);
			}
			// An empty stack means the condition could not be evaluated, which is treated like
			// false.
			if (stack.size() > 0) {
				Object calcItemsResult = stack.pop();
				// Only copy if condition is true
				if (calcItemsResult != null) {
					// The last value on the stack must be a Boolean; any other type fails with a
					// ClassCastException.
					doCopy = (boolean)calcItemsResult;
				} else {
					// if the calculation is yielding null, we always do not do the copy always
					doCopy = false;
				}
			} else {
				doCopy = false;
			}
		}

		// if there is already an async update pending, use this value instead
		Map<String, ModelItemDTO> asyncUpdateMap = dataModel.getAsyncUpdates();
		if (doCopy) {
			// 1. Check ob Ziel-Wert identisch mit dem Wert VOR der Änderung ist. Wenn nicht, dann soll nicht
			// überschrieben werden
			// 2. Check if the value in the async update is identical with the value before our calculation. If not,
			// do not overwrite
			Object targetItemValue = targetItemDTO.getValue();
			// An empty target is always filled, even if the user never touched it.
			if (targetItemValue == null) {
				// 1. Always copy if target has no value, no matter if the source value was changed in this iteration
				doCopy = true;
			} else {
				// 2. Check if target value changed in the same iteration
				ModelItemDTO asyncUpdate = asyncUpdateMap.get(targetItemDmk);
				if (asyncUpdate != null) {
					// A pending async update for the target is newer than the stored value and is
					// compared instead.
					targetItemValue = asyncUpdate.getValue();
				}
				// 3. Then just copy if the src value before was the same as the target value (now)
				doCopy = areMeaningfullyEquals(targetItemValue, oldSrcItemValue);
			}
			// Copies only when the target still mirrors the old source value, so a target the user
			// edited separately is left alone. Example: source 100 to 150, target 100 gets 150;
			// target 120 keeps 120.
			if (doCopy) {
				// clone the ModelItemDTO
				asyncUpdateMap.put(targetItemDmk, targetItemDTO.clone(modelItemDTO.getValue()));
			}
		}

		// remove value in async list if no copy is done during a recalculation
		if (!doCopy && dataModel.isRecalculating()) {
			// During a recalculation a copy queued earlier in the same pass is withdrawn once the
			// condition no longer holds.
			asyncUpdateMap.remove(targetItemDmk);
		}

		return modelItemDTO;
	}

	/**
	 * Compares to objects and returns true if they can be considered equal. The objects for example might be a Double and
	 * a BigDecimal which is equal by value but not strict equal.
	 */
	private boolean areMeaningfullyEquals(Object left, Object right) {
		// both objects being null, they are definitely the same
		if (right == null) {
			return left == null;
		}
		// Reverse also implies  right != null
		if (left == null) {
			return false;
		}
		// Try to compare numbers. We do this by first casting them to double and then to Double, since then the just
		// consider the same values to be same.
		// Warning: this might be an issue for big numbers!
		if (left instanceof Number && right instanceof Number) {
			// Numbers are compared as doubles, so Integer 5 and BigDecimal 5.0 count as equal;
			// values beyond double precision may compare equal when they differ.
			int cmp = Double.valueOf(((Number) left).doubleValue())
				.compareTo(Double.valueOf(((Number) right).doubleValue()));
			return cmp == 0;
		}
		// fallback to strict equals
		return left.equals(right);
	}
}
