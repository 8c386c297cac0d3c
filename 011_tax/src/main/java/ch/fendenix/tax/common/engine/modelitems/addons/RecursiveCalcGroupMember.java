/*
 * Forwards data changes on a wrapped set of calculations to every registered RecursiveCalcGroup
 * instead of computing directly. The public reset and calculate methods work on the value stored
 * under the key merged from this item's name and the model key. While either runs, that merged key
 * sits in the model's running-loops set, so a dataChanged for it during that time returns without
 * forwarding.
 */
package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Calc;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Dient zur Verknuepfung einer Calculation mit RecursiveCalcGroups.
 */
public class RecursiveCalcGroupMember extends Calc {
	private static final Logger log = Logger.getLogger(RecursiveCalcGroupMember.class);

	private static final double MIN_DIFF_DEFAULT = 0.001;

	private double minDiff;
	/**
	 * Filled by registerCalcGroup; being a HashSet, a group equal to one already held is not added
	 * twice.
	 */
	public Set calcGroups = new HashSet();
	
	
	public RecursiveCalcGroupMember(String name, String pKey, CalcItem[] calculations) {
		this(name, pKey, calculations, MIN_DIFF_DEFAULT);
	}
	
	public RecursiveCalcGroupMember(String name, String pKey, CalcItem[] calculations, double minDiff) {
		super(name, pKey, Arrays.asList(calculations));
		this.minDiff = minDiff;
	}
	public void registerCalcGroup(RecursiveCalcGroup rc) {
		calcGroups.add(rc);
	}
	
	/**
	 * Writes a null-valued DTO under the merged key; the key is marked running during the write so
	 * a dataChanged reached for it returns at once.
	 */
	public void reset(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
		String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);
		dataModel.getRunningLoops().add(dmk);
		try {
			super.setValueInternal(dataModel, dmk, new ModelItemDTO(null), changedEventsOnlyOutsideOfThisTable);			
		}
		finally {
			dataModel.getRunningLoops().remove(dmk);
		}
	}
	/**
	 * Returns true when the value has settled. For numbers, 10.0 before and 10.0005 after gives
	 * diff 0.0005, below the default 0.001, so true; 10 to 10.01 gives false. Other values compare
	 * by equals, and both null gives false, so a missing result never counts as settled.
	 */
	public boolean calculate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
		String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);
		dataModel.getRunningLoops().add(dmk);
		try {
			Object value1 = null, value2 = null;
			ModelItemDTO mi = dataModel.get(dmk);
			if (mi != null) {
				value1 = mi.getValue();
			}
			// Computes with the plain dataModelKey; the merged key registered above keeps this
			// item's own dataChanged from re-entering.
			super.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
			mi = dataModel.get(dmk);
			if (mi != null) {
				value2 = mi.getValue();
			}
			if (value1 != null && value2 != null && value1 instanceof Number && value2 instanceof Number) {
				double v1 = ((Number) value1).doubleValue();
				double v2 = ((Number) value2).doubleValue();
				double diff = Math.abs(v1 - v2);
				if (log.isDebugEnabled()) {
					log.debug("name=" + getName() + " value1=" + value1 + " value2=" + value2 + " diff=" + diff);
				}
				return Math.abs(diff) < minDiff;
			} else if (value1 != null) {
				return value1.equals(value2);
			} else if (value2 != null) {
				// value1 ist sicher null
				return value2.equals(value1);
			} else {
				// Beide null, also nicht gleich
				return false; 
			}
		}
		finally {
			// Removed in finally so an exception cannot leave the key marked running, which would
			// make dataChanged ignore it from then on.
			dataModel.getRunningLoops().remove(dmk);
		}
	}

	public void dataChanged(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
		String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);
		if (dataModel.getRunningLoops().contains(dmk)) {
			return;
		}
		for (Iterator it = calcGroups.iterator(); it.hasNext();) {
			RecursiveCalcGroup rc = (RecursiveCalcGroup) it.next();
			rc.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
		}
	}
}
