/*
 * Recomputes a formula by calling the inherited Calc change handling a fixed number of times in a
 * row, so values that feed back into their own inputs can settle. An optional trigger field gates
 * the work: unless the session is recalculating, the loop runs only when the trigger holds
 * "doCalculate". Afterwards the trigger is set through the asynchronous update map, to an empty
 * string after a run or to "showError" when skipped. A session attribute keyed by this item's name
 * stops nested change events from starting the loop again while it runs.
 */
package ch.fendenix.tax.ge.pm.engine.modelitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.Calc;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Arrays;
import java.util.Map;

/**
 * reevaluates the calc several times each time the base values change (e.g. tax evaluation)
 */
public class RecursiveCalc extends Calc {
	/**
	 * Number of consecutive passes through super.dataChanged for each change event that is allowed
	 * to calculate.
	 */
	private static final int CALC_ITERATIONS = 10;
	/**
	 * Optional field whose value decides whether a change may run the loop; when null, forceSkip
	 * stays false and every change runs it.
	 */
	private final Reference triggerRef;

	public RecursiveCalc(String name, CalcItem[] calcItems) {
		this(name, calcItems, null);
	}

	public RecursiveCalc(String name, CalcItem[] calcItems, Reference triggerRef) {
		super(name, null, Arrays.asList(calcItems), null, false, false, false);
		this.triggerRef = triggerRef;
	}

	@Override
	public void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
		if (triggerRef != null) {
			// Subscribes this item to the trigger field, so setting the trigger itself fires
			// dataChanged.
			triggerRef.registerListenerOnReference(logicModel, this, false);
		}
	}

	@Override
	public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue,
			String changedEventsOnlyOutsideOfThisTable) {
		String triggerDMK = null;
		boolean forceSkip = false;
		if (triggerRef != null) {
			triggerDMK = EngineUtil.mergeModelKey(triggerRef.getName(), dataModelKey);
			ModelItemDTO triggerItem = dataModel.get(triggerDMK);
			// A missing trigger entry, or any value other than exactly "doCalculate", marks this
			// change as skipped.
			forceSkip = triggerItem == null || !"doCalculate".equals(triggerItem.getValue());
		}
		String triggerAction = null;
		if (dataModel.isRecalculating() || !forceSkip) {
			String recursionFlagKey = "RecursionFlag_" + getName();
			Map<String, Object> sessionAttributes = dataModel.getSessionAttributes();
			// If the flag is already set, this call came from inside a running loop, so it goes
			// straight to the trigger handling without iterating again.
			if (!sessionAttributes.containsKey(recursionFlagKey)) {
				dataModel.getSessionAttributes().put(recursionFlagKey, Boolean.TRUE);
				for (int i = 0; i < CALC_ITERATIONS; i++) {
					super.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
				}
				// Clearing the flag lets the next outside change run the loop again.
				dataModel.getSessionAttributes().remove(recursionFlagKey);
			}
			if (triggerDMK != null) {
				// A STATE_OK update carrying an empty string is queued first, then replaced under
				// the same key below by the triggerAction update.
				ModelItemDTO item = new ModelItemDTO("", ModelItemDTO.STATE_OK);
				item.setTouched();
				dataModel.getAsyncUpdates().put(triggerDMK, item);
			}
			// An empty action resets the trigger after a calculation; with no trigger reference
			// triggerDMK stays null and no update is queued.
			triggerAction = "";
		} else if (forceSkip) {
			triggerAction = "showError";
		}
		if (triggerDMK != null && triggerAction != null) {
			ModelItemDTO item = new ModelItemDTO(triggerAction, ModelItemDTO.STATE_OK);
			item.setTouched();
			dataModel.getAsyncUpdates().put(triggerDMK, item);
		}
	}
}
