/*
 * Pops a taxpayer type and pushes a double coefficient for it: 1 for types 1 and 4, 1.8 for type 2
 * and 1.3 for type 3.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDetermineCoefficient implements CalcItem
{
    private static final double COEFF_SEUL = 1;
    private static final double COEFF_MARIE = 1.8;
    private static final double COEFF_MONOPARENTAL = 1.3;

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        double result = 0;
        int typeContribuable = 0;
        Object typeContribuableObj = stack.pop();
        if (typeContribuableObj instanceof Number) {
            typeContribuable = ((Number)typeContribuableObj).intValue();
        }


        switch (typeContribuable) {
        case 1:
        case 4:
            result = COEFF_SEUL;
            break;

        case 2:
            result = COEFF_MARIE;
            break;

        case 3:
            result = COEFF_MONOPARENTAL;
            break;

        // Any other type, including a non-Number value read as 0, leaves the result at 0 rather
        // than at a neutral 1.
        default:
            break;
        }

        stack.push(result);

    }
}
