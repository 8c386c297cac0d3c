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
 * Eine RecursiveCalcGroupMember ist ein Calc, dass Teil von einer oder mehreren RecursiveCalcGroups sein kann.
 * 
 */
public class RecursiveCalcGroupMember extends Calc {

    private static final Logger log = Logger.getLogger(RecursiveCalcGroupMember.class);

    public Set calcGroups = new HashSet(); // set of all RecursiveCalcGroups we belong to

    private final static double MIN_DIFF_DEFAULT = 0.001;
    private double minDiff;

    /**
     * Erstellt ein neues RecursiveCalcGroupMember mit der Standard-Differenz von 0.001 um zu entscheiden, ob sich ein Wert geändert hat.
     */
    public RecursiveCalcGroupMember(String name, String pKey, CalcItem[] items) {
        this(name, pKey, items, MIN_DIFF_DEFAULT);
    }

    /**
     * Erstellt ein neues RecursiveCalcGroupMember
     * 
     * @param diff
     *            Differenz um zu entscheiden, ob sich der Wert geändert hat
     */
    public RecursiveCalcGroupMember(String name, String pKey, CalcItem[] items, double diff) {
        super(name, pKey, Arrays.asList(items), "false");
        minDiff = diff;
    }

    /**
     * Registriert eine RecursiveCalcGroup bei diesem RecursiveCalcGroupMember.
     */
    public void registerCalcGroup(RecursiveCalcGroup rc) {
        calcGroups.add(rc);
    }

    /**
     * Löscht den Wert dieses Members.<br>
     * <br>
     * Diese Methode wird von dieser Klasse niemals aufgerufen.
     */
    public void reset(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);
        // The key is marked as a running loop while the value is cleared, so dataChanged on this
        // member returns early instead of forwarding the change back to the groups; finally
        // removes the mark even if the set fails.
        dataModel.getRunningLoops().add(dmk);
        try {
            super.setValueInternal(dataModel, dmk, new ModelItemDTO(null), changedEventsOnlyOutsideOfThisTable);
        } finally {
            dataModel.getRunningLoops().remove(dmk);
        }
    }

    /**
     * Berechnet den Wert neu und liefert, ob er sich (innerhalb der Differenz) nicht geändert hat.<br>
     * <br>
     * Diese Methode wird von dieser Klasse niemals aufgerufen.
     */
    public boolean calculate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);
        // Same guard as in reset: while the recalculation runs, change events for this key are not
        // passed back to the registered groups, which stops endless recursion.
        dataModel.getRunningLoops().add(dmk);
        try {
            Object value1 = null;
            ModelItemDTO mi = dataModel.get(dmk);
            if (mi != null)
                value1 = mi.getValue();

            // super.dataChanged berechnet den Wert neu
            super.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);

            Object value2 = null;
            mi = dataModel.get(dmk);
            if (mi != null)
                value2 = mi.getValue();

            // Two numbers count as unchanged when they differ by less than minDiff, e.g. 10.0004
            // against 10.0 with the default 0.001 gives true.
            if (value1 != null && value2 != null && value1 instanceof Number && value2 instanceof Number) {
                double v1 = ((Number) value1).doubleValue(), v2 = ((Number) value2).doubleValue();

                double diff = Math.abs(v1 - v2);
                if (log.isDebugEnabled()) {
                    log.debug("name=" + getName() + " value1=" + value1 + " value2=" + value2 + " diff=" + diff);
                }

                return Math.abs(diff) < minDiff;
            } else if (value1 != null) {
                return value1.equals(value2);
            } else {
                // Null before and after counts as changed, so a value that stays null is never
                // reported as stable.
                if (value2 == null)
                    return false;
                return value2.equals(value1);
            }
        } finally {
            dataModel.getRunningLoops().remove(dmk);
        }
    }

    /**
     * Tritt ein, wenn sich Dateninhalte ändern. Leitet das Ereignis an alle registrierten RecursiveCalcGroups weiter,
     * sofern für dieses Element nicht bereits eine Schleife läuft.
     */
    public void dataChanged(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        // Falls wir schon in einer Schleife waren, machen wir nach dieser Zeile nicht weiter.
        String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);
        // A running loop for this key means the change came from reset or calculate of this same
        // member, so it is not forwarded again.
        if (dataModel.getRunningLoops().contains(dmk))
            return;

        // Every group this member is registered with sees the change; a member in several groups
        // triggers each of them once.
        for (Iterator it = calcGroups.iterator(); it.hasNext();) {
            RecursiveCalcGroup rc = (RecursiveCalcGroup) it.next();
            rc.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
        }
    }
}
