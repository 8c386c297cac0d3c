/*
 * Pops a value, rounds it toward zero to a multiple of 1000 and pushes it as a long; a non-Number
 * becomes 0.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFArrondiMillierInferieur implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        long valeurReelle = 0;
        Object valeurReelleObj = stack.pop();
        if (valeurReelleObj instanceof Number) {
            valeurReelle = ((Number) valeurReelleObj).longValue();
        }
        // The remainder keeps the dividend's sign, so 12345 gives 12000 and -1500 gives -1000.
        long modulo1000 = valeurReelle % 1000;
        stack.push(valeurReelle - modulo1000);
    }
}
