package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Calc;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Arrays;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Rechnet ein Objekt für beliebig viele Durchgänge.<br>
 */
public class RecursiveCalc extends Calc {

	private static final double MIN_DIFF_DEFAULT = 0.001;

	private int loops;
	private String name;


	private Logger log = Logger.getLogger(RecursiveCalc.class);
	
	private double minDiff;
	
	public RecursiveCalc(String name, String pKey, CalcItem[] calculations, int loops) {
		this(name,pKey, calculations, loops, MIN_DIFF_DEFAULT);
	}
	/**
	 * @param name Name der Berechnung
	 * @param loops Anzahl wie oft durchgerechnet werden soll
	 */
	public RecursiveCalc(String name, String pKey, CalcItem[] calculations, int loops, double minDiff) {
		super(name,pKey, Arrays.asList(calculations));
		this.loops = loops;
		this.name = name;
		this.minDiff = minDiff;
	}

	/**
	 * A key already in runningLoops means this item is being calculated further up the call chain,
	 * so the nested call returns at once instead of recursing.
	 */
	public void dataChanged(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
		// Wir müssen uns speziell mit dmk registrieren und nicht wie sonst üblich mit dataModelKey
		String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);
		Set runningLoops = dataModel.getRunningLoops();
		if (runningLoops.contains(dmk)) {
			return;
		}
		try {
			runningLoops.add(dmk);
			debug(0, runningLoops.size()-1);
			// Each run starts from an empty value, so the first pass has no previous number and
			// cannot end the loop early.
			newValue = new ModelItemDTO(null);
			// Wert unter dmk zuruecksetzen, solange dmk als laufende Schleife registriert ist
			super.setValueInternal(dataModel, dmk, newValue, changedEventsOnlyOutsideOfThisTable);
			for(int i=0; i < loops; i++) {
				debug(i+1, runningLoops.size()-1);
				Number value1 = null;
				ModelItemDTO mi = dataModel.get(dmk);
				if (mi != null && mi.getValue() instanceof Number) {
					value1 = (Number) mi.getValue();
				}
				// Wir rechnen mit dataModelKey und nicht dmk, sonst wird der runningLoops-Test wieder negiert
				super.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
				// With no numeric value before the pass there is nothing to compare, so the loop
				// goes on to the next pass.
				if (value1 != null) {
					mi = dataModel.get(dmk);
					if (mi != null && mi.getValue() != null && mi.getValue() instanceof Number) {
						Number value2 = (Number) mi.getValue();
						double diff = value1.doubleValue() - value2.doubleValue();
						diff = Math.abs(diff);
						if (log.isDebugEnabled()) {
							log.debug("name=" + name + " value1=" + value1 + " value2=" + value2 + " diff=" + diff);
						}
						// Example: value1 12.3456 and value2 12.3451 differ by 0.0005, which is
						// below the default 0.001, so the loop ends.
						if (Math.abs(diff)<minDiff) {
							return;
						}
					}
				}
			}
		}
		finally {
			// The key is always removed, even on early return or exception, so later changes
			// trigger the calculation again.
			runningLoops.remove(dmk);
		}
	}
	/**
	 * Indents the message by one space per enclosing running loop, to show nesting depth.
	 */
	private void debug(int i, int depth) {
		if (!log.isDebugEnabled()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for(int j=0; j < depth; j++) {
			sb.append(" ");
		}
		sb.append("Recursive Calculation:" + name + " iteration=" + i + " loops=" + loops);
		log.debug(sb);
	}
}
