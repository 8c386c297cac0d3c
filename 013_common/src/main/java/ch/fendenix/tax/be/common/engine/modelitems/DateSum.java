/*
 * Keeps a running sum of Date values, counted in milliseconds since the epoch, for the item named
 * by relRef. The sum is not recomputed; each change event subtracts the old Date and adds the new
 * one to the stored sum. setValue ignores outside writes, so the stored value changes only through
 * dataChanged. dataChanged receives events only after additionalInitializeReferences has
 * registered this item as a listener on relRef.
 */
package ch.fendenix.tax.be.common.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DateSum extends LogicModelItem {

	/**
	 * Item whose Date changes feed the sum through dataChanged.
	 */
	private final Reference relRef;

	public DateSum(String name, String persistenceKeyTemplate, Reference relRef) {
		super(name, null, persistenceKeyTemplate, true, "false", false, false);
		this.relRef = relRef;
	}

	public void additionalInitializeReferences(
		Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		// Until this registration runs, no change events reach dataChanged and the sum stays
		// unset.
		relRef.registerListenerOnReference(logicModel, this, true);
	}

	@Override
	public void setValue(@Nonnull ProtectedMap dataModel, @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO, @Nullable String changedEventsOnlyOutsideOfThisTable) {
		// gets just set in event
	}

	public void dataChanged(@Nonnull ProtectedMap dataModel, @Nonnull String dataModelKey, @Nullable ModelItemDTO oldValue, @Nullable ModelItemDTO newValue, @Nullable String changedEventsOnlyOutsideOfThisTable) {
		String mergedKey = EngineUtil.mergeModelKey(getName(), dataModelKey);
		// Events whose merged key starts with the given prefix are skipped, so changes inside that
		// table leave the sum alone.
		if (changedEventsOnlyOutsideOfThisTable != null) {
			if (mergedKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
				return;
			}
		}

		ModelItemDTO oldSum = dataModel.get(mergedKey);
		Date result = null;

		if (oldSum != null && oldSum.getValue() instanceof Date) {
			result = (Date) oldSum.getValue();
		}
		else {
			// A missing or non-Date sum starts at the epoch (time 0), so the first added date
			// becomes the sum itself.
			result = new Date(0);
		}

		// Example: a stored sum of 5000 ms, an old value of 2000 ms and a new value of 3000 ms
		// give 5000 - 2000 + 3000 = 6000 ms. A non-Date old or new value is skipped, so clearing a
		// field only subtracts.
		if (oldValue != null && oldValue.getValue() instanceof Date) {
			result = new Date(result.getTime() - ((Date) oldValue.getValue()).getTime());
		}
		if (newValue != null && newValue.getValue() instanceof Date) {
			result = new Date(result.getTime() + ((Date) newValue.getValue()).getTime());
		}
		superSetValue(dataModel, mergedKey, new ModelItemDTO(result), changedEventsOnlyOutsideOfThisTable);
	}

	/**
	 * Goes to the inherited setValue, because this class overrides setValue to do nothing.
	 */
	protected void superSetValue(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
		super.setValue(dataModel, dataModelKey, modelItemDTO, changedEventsOnlyOutsideOfThisTable);
	}
}
