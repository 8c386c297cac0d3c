package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * CalcItem to determine whether the DebugEnabled flag is set to 777
 */
public class CFIsDebugEnabled implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
        // Reads a JVM system property; it is true only for exactly "777", and an unset property
        // counts as "".
        stack.push(System.getProperty("DebugEnabled", "").equals("777"));
    }
}
