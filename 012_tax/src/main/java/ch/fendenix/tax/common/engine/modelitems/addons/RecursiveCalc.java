/*
 * A Calc that reruns itself until its value settles. On each data change it clears its value, then
 * runs the normal Calc update up to loops times. After each pass it compares the numeric result
 * with the value before that pass and stops once they differ by less than minDiff. While it
 * iterates, its merged key sits in the data model's shared set of running loops, so a change that
 * feeds back into the same key returns at once instead of nesting.
 */
package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Calc;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Arrays;
import java.util.Set;

import org.apache.log4j.Logger;

public class RecursiveCalc extends Calc {

    private Logger log = Logger.getLogger(recursiveCalcClass == null
                        ? recursiveCalcClass = loadClass("ch.fendenix.tax.common.engine.modelitems.addons.RecursiveCalc")
                        : recursiveCalcClass);
    private int loops;
    private double minDiff;
    private String name;

    /**
     * Example: 10.0004 after 10.0 gives a difference of 0.0004, below 0.001, which ends the loop.
     */
    private static final double MIN_DIFF_DEFAULT = 0.001;

    public RecursiveCalc(String name,
                         String pKey,
                         CalcItem[] calcItems,
                         int loops) {
        this(name, pKey, calcItems, loops, MIN_DIFF_DEFAULT);
    }

    public RecursiveCalc(String name,
                         String pKey,
                         CalcItem[] calcItems,
                         int loops,
                         double minDiff) {
        super(name, pKey, Arrays.asList(calcItems), "false");
        this.loops = loops;
        this.name = name;
        this.minDiff = minDiff;
    }

    public void dataChanged(
        ProtectedMap dataModel,
        String dataModelKey,
        ModelItemDTO oldValue,
        ModelItemDTO newValue,
        String changedEventsOnlyOutsideOfThisTable) {

        String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);

        // The set belongs to the data model, so every recursive item working on the same model
        // sees the same entries.
        Set runningLoops = dataModel.getRunningLoops();
        if (runningLoops.contains(dmk)) {
            //we have already started a calculation at this key, don't start a
            // recursive loop!
            return;
        }

        try {

            // The finally block removes the key again even if a pass throws.
            runningLoops.add(dmk);
            //reset the value before the first iteration
            debug(0, runningLoops.size() - 1);
            // Clearing first means the value read at the start of pass one is null. A comparison
            // can therefore only happen from the second pass on.
            newValue = new ModelItemDTO(null);
            super.setValueInternal(dataModel, dmk, newValue, changedEventsOnlyOutsideOfThisTable);

            // With loops at 0 only the reset is done.
            for (int i = 0; i < loops; i++) {
                debug(i + 1, runningLoops.size() - 1);
                Number value1 = null;
                Number value2 = null;
                ModelItemDTO mi = dataModel.get(dmk);
                if (mi != null && mi.getValue() instanceof Number) {
                    value1 = (Number) mi.getValue();
                }
                //set the value (this will recursively calculate all listeners)
                super.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
                if (value1 != null) {
                    //okay, we have a value. compare the new value with the previous one.
                    mi = dataModel.get(dmk);
                    // If the pass leaves a null or non-numeric value, no comparison is made and
                    // the next pass runs.
                    if (mi != null && mi.getValue() != null && mi.getValue() instanceof Number) {
                        value2 = (Number) mi.getValue();
                        double diff = value1.doubleValue() - value2.doubleValue();
                        diff = Math.abs(diff);
                        if (log.isDebugEnabled()) {
                            log.debug("name=" + name + " value1=" + value1 + " value2=" + value2 + " diff=" + diff);
                        }
                        if (Math.abs(diff) < minDiff) {
                            return;
                        }
                    }
                }
            }
        } finally {
            runningLoops.remove(dmk);
        }
    }

    /**
     * Indents the message by one space per other loop already running, showing the nesting depth.
     */
    private void debug(int i, int depth) {
        if (!log.isDebugEnabled()) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < depth; ++j) {
            sb.append(" ");
        }

        sb.append("Recursive Calculation:" + name + " iteration=" + i + " loops=" + loops);
        log.debug(sb);
    }
    /**
     * A ClassNotFoundException is rethrown as a NoClassDefFoundError whose cause is the original
     * exception.
     */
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
    static Class recursiveCalcClass;
}
