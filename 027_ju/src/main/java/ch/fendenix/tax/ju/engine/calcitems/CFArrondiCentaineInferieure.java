/*
 * Pops a value, rounds it toward zero to a multiple of 100 and pushes it as a long; a non-Number
 * becomes 0.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFArrondiCentaineInferieure implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        long valeurReelle = 0;
        Object valeurReelleObj = stack.pop();
        if (valeurReelleObj instanceof Number) {
            valeurReelle = ((Number) valeurReelleObj).longValue();
        }
        // The remainder keeps the dividend's sign, so 1234 gives 1200 and -250 gives -200.
        long modulo100 = valeurReelle % 100;
        stack.push(valeurReelle - modulo100);
    }
}
