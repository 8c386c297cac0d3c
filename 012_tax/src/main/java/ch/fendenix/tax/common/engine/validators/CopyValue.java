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
 * Static Validator to copy values from another ModelItem.
 * CopyValue(Reference, calcItems[]) -> evaluates on each calculation if the calcItems result (TRUE) and only
 * then copies the value from the referenced point to the hosting item (if changed).
 * CopyValue(Reference) -> has no condition, hence no value is copied.
 */
public class CopyValue implements Validator {

	private CalcItem[] calcItemsForCondition;
	private Reference itemToCopyFrom = null;
	private boolean copyOnRecalculate;

	/**
	 * A null array here throws a NullPointerException at the clone, so callers must pass a
	 * non-null condition.
	 */
	public CopyValue(Reference itemToCopyFrom, CalcItem[] calcItemsForCondition) {
		this(itemToCopyFrom, calcItemsForCondition, false);
	}

	public CopyValue(Reference itemToCopyFrom, CalcItem[] calcItemsForCondition, boolean copyOnRecalculate) {
		this.itemToCopyFrom = itemToCopyFrom;
		this.calcItemsForCondition = calcItemsForCondition.clone();
		this.copyOnRecalculate = copyOnRecalculate;
	}

	/**
	 * Without a condition calcItemsForCondition stays null and validate never copies.
	 */
	public CopyValue(Reference itemToCopyFrom) {
		this.itemToCopyFrom = itemToCopyFrom;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel,
		@Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		this.itemToCopyFrom.registerListenerOnReference(logicModel, logicModelItem, false);
		if (this.calcItemsForCondition != null) {
			for (CalcItem calcItem : this.calcItemsForCondition) {
				if (calcItem instanceof Reference) {
					((Reference) calcItem).registerListenerOnReference(logicModel, logicModelItem, false);
				} else if (calcItem instanceof ComplexCalcItem) {
					((ComplexCalcItem) calcItem).initializeReferences(logicModel, logicModelItem);
				}
			}
		}
	}

	@Nonnull
	@Override
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {
		// Returning the unchanged DTO means nothing is copied.
		ModelItemDTO result = modelItemDTO;		// Default result is just modelItem itself (steps will be avoid if no update allowed)
		// if a condition item is defined, evaluate this
		boolean doCopy = calcItemsForCondition != null;
		if (calcItemsForCondition != null) {
			FastStack stack = new FastStack();
			for (CalcItem calcItem : this.calcItemsForCondition) {
				calcItem.evaluate(dataModel, stack, dataModelKey);
			}
			Object calcItemsResult = null;
			if (stack.size() > 0) {
				calcItemsResult = stack.pop();

				if (calcItemsResult != null) {
					// The last value on the stack must be a Boolean; any other type fails with a
					// ClassCastException.
					doCopy = (boolean) calcItemsResult;
				} else {
					// if the calculation is yielding null, we always do not do the copy always
					doCopy = false;
				}
			} else {
				// if there is an condition item and no result exists (e.g. because the input could not be resolved)
				// no copy is done
				doCopy = false;
			}
		}
		if (doCopy) {
			ModelItemDTO referencedItem = dataModel.get(
				EngineUtil.mergeModelKey(itemToCopyFrom.getName(), dataModelKey));
			// we only copy if the value should change and there should not be an update on recalculate or the value came
			// directly from the client
			// exception for value null: update always (including copy)
			if ((modelItemDTO.getValue() == null || !valueEquals(result, referencedItem))
				&& (this.copyOnRecalculate || !dataModel.isRecalculating())) {
				// A missing source DTO leaves the value unchanged instead of clearing it.
				if (referencedItem != null) {
					result = result.clone(referencedItem.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * small helper method to compare an existing ModelItemDTO with a new one. Cares about possible null values
	 *
	 * @param copyTo   the new ModelItemDTO
	 * @param copyFrom the old ModelItemDTO
	 * @return true if the values of both Objects equals()
	 */
	private boolean valueEquals(ModelItemDTO copyTo, ModelItemDTO copyFrom) {
		// copyFrom holds the source item, copyTo the own item; a missing source counts as null.
		Object vOld = copyFrom == null ? null : copyFrom.getValue();
		Object vNew = copyTo.getValue();
		if (vOld == null) {
			return vNew == null;
		}
		return vOld.equals(vNew);
	}
}
