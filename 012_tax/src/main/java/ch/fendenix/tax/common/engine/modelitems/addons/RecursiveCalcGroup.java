package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This Class does a recursive calculation until a stable state is reached, or
 * a maximum number of loops has been executed.
 *
 * The calculation works as follows: Every member of the group is reset. Then
 * A loop runs up to "loops" times. In this loop every member is calculated.
 * (This loops has to cope with the fact that members can depend on each other,
 * hence a member may or may not have a correct value when it is calculated).
 * After all members have been calculated, each member informs the calcGroup if
 * it has a stable state or not. If every member reports a stable state, the
 * calculation is aborted.
 *
 * The calculation is triggered by setting the value of this modelItem to
 * "doCalculate".
 * This calcGroup informs the members of changed values recursively. When every
 * member is resetted and/or calculated, it is essential, that the events are
 * only propagated outside of this calcGroup (dataChanged(...changeOnly)).
 *
 * This caclGroup resets the value of itself to an empty value as soon as it
 * is recalculated.
 */
public class RecursiveCalcGroup extends LogicModelItem {
	private Logger log = Logger.getLogger(recursiveCalcGroupClass == null
			? recursiveCalcGroupClass = loadClass("ch.fendenix.tax.common.engine.modelitems.addons.RecursiveCalcGroup")
			: recursiveCalcGroupClass);
	private Reference[] memberRefs;
	private int loops;
	private List members;
	private String warning;
	private boolean autoCalc;


	private static final String START_CALC_VALUE = "doCalculate";

	public RecursiveCalcGroup(String name, String persistenceKeyTemplate, Reference[] members, int loops,
		boolean autoCalc, String warning) {
		super(name, null, persistenceKeyTemplate, true, "false", false);
		this.memberRefs = members;
		this.loops = loops;
		this.warning = warning;
		this.autoCalc = autoCalc;
	}

	/**
	 * Only the value "doCalculate" triggers a run; all other values are dropped and never stored.
	 */
	public void setValue(
		ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO modelItemDTO,
		String changedEventsOnlyOutsideOfThisTable) {

		String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);

		if (changedEventsOnlyOutsideOfThisTable != null
			&& dmk.startsWith(changedEventsOnlyOutsideOfThisTable)) {
			return;
		}
		if (START_CALC_VALUE.equals(modelItemDTO.getValue())) {
			runLoops(dmk, dataModel, changedEventsOnlyOutsideOfThisTable);
		}
		return;
	}

	public void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
		// With autoCalc off, a warning text is required because dataChanged shows it instead of
		// calculating.
		if (!autoCalc && warning == null) {
			throw new InvalidModelException(
				"warning may not be null if autCalc is disabled in " + getName());
		}

		members = new ArrayList();
		// A null member array yields an empty group; any reference that is not a
		// RecursiveCalcGroupMember rejects the model.
		if (memberRefs != null) {
			for (int i = 0; i < memberRefs.length; ++i) {
				Reference ref = memberRefs[i];
				ref.initializeReference(logicModel, this, false);
				LogicModelItem lmi = ref.getReference();
				if (lmi != null && lmi instanceof RecursiveCalcGroupMember) {
					RecursiveCalcGroupMember member = (RecursiveCalcGroupMember) lmi;

					member.registerCalcGroup(this);
					members.add(member);
				} else {
					throw new InvalidModelException(
						"referenced member is not a RecurisveCalcGroupMember (" + ref.getName() + ") in " + getName());
				}

			}
		}
	}

	public void dataChanged(
		ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO oldValue,
		ModelItemDTO newValue,
		String changedEventsOnlyOutsideOfThisTable) {

		String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);

		if (changedEventsOnlyOutsideOfThisTable != null
			&& dmk.startsWith(changedEventsOnlyOutsideOfThisTable)) {
			return;
		}

		// Member updates during runLoops call back here; the running-loop mark stops them from
		// queuing a new run.
		if (dataModel.getRunningLoops().contains(dmk)) {
			//we are running the calculation, don't start it recursively
			return;
		}

		ModelItemDTO thisItem = dataModel.get(dmk);
		if (thisItem == null) {
			thisItem = new ModelItemDTO();
		}

		// Without autoCalc, the warning is stored with state 4 and no calculation happens unless
		// the whole model is being recalculated.
		if (!autoCalc && !dataModel.isRecalculating()) {
			//display an error message and do not calculate
			thisItem = thisItem.clone(
				ModelItemDTO.STATE_ERROR, warning, null, MessageItemDTO.TYPE_ERROR);

			//make shure that the previous item is removed
			setValueWithOptionalValidation(dataModel, dmk, thisItem, changedEventsOnlyOutsideOfThisTable, false, false);

			return;
		}
		// The run is deferred by queuing a "doCalculate" update; an entry already queued for this
		// key is kept, so repeated changes cause one run.
		if (!dataModel.getAsyncUpdates().containsKey(dmk)) {
			dataModel.getAsyncUpdates().put(dmk, thisItem.clone(START_CALC_VALUE));
		}
	}

	private void runLoops(String dmk, ProtectedMap dataModel, String changedEventsOnlyOutsideOfThisTable) {
		ModelItemDTO thisItem = dataModel.get(dmk);
		if (thisItem == null) {
			thisItem = new ModelItemDTO();
		}
		if (log.isDebugEnabled()) {
			log.debug("starting recursive group calculation. name=" + getName());
		}
		// Marked as running before resetting members, so events from the resets cannot recurse
		// into this group.
		dataModel.getRunningLoops().add(dmk);
		try {
			// All members are reset before any is calculated, so no member uses a value from a
			// previous run.
			for (Iterator it = members.iterator(); it.hasNext();) {
				RecursiveCalcGroupMember sc = (RecursiveCalcGroupMember) it.next();
				sc.reset(dataModel, dmk, thisItem, thisItem, changedEventsOnlyOutsideOfThisTable);
			}
			int i;
			for (i = 0; i < loops; ++i) {
				boolean stable = true;
				for (Iterator it = members.iterator(); it.hasNext();) {
					RecursiveCalcGroupMember sc = (RecursiveCalcGroupMember) it.next();
					// Every member is calculated in each pass even after one reports unstable; the
					// pass is stable only if none does.
					if (!sc.calculate(dataModel, dmk, thisItem, thisItem, changedEventsOnlyOutsideOfThisTable)) {
						stable = false;
					}
				}
				if (stable) {
					if (log.isDebugEnabled()) {
						log.debug(
							"breaking recursive group calculation because all members are stable. "
								+ "name="
								+ getName()
								+ " iterationsUsed="
								+ i);
					}
					break;
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("recursive group calculation finished. name=" + getName());
			}
			// The group value is cleared to null with state 1 after the run, whether it converged
			// or hit the loop limit.
			thisItem = new ModelItemDTO(null, ModelItemDTO.STATE_OK);

			//make shure that the previous item is removed
			setValueWithOptionalValidation(dataModel, dmk, thisItem, changedEventsOnlyOutsideOfThisTable, false, false);
		} finally {
			dataModel.getRunningLoops().remove(dmk);
		}
	}

	static Class loadClass(java.lang.String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}
	static Class recursiveCalcGroupClass;
}
