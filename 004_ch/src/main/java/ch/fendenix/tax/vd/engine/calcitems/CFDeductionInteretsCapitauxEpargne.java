/*
 * Pops taxpayer type, number of children and capital yield, in that order, and pushes a savings
 * deduction as a long. Any value that is not a Number counts as 0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDeductionInteretsCapitauxEpargne implements CalcItem {
    private static final long MARIE = 2;
    private static final long DEDUCTION_CAPITAUX_EPARGNE_MARIE = 3200;
    private static final long DEDUCTION_CAPITAUX_EPARGNE_SEUL = 1600;
    private static final long DEDUCTION_CAPITAUX_EPARGNE_PAR_ENFANT = 300;

    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String datamodelKey) {
        long lTypeContribuable = 0;
        long lNbreEnfants = 0;
        long lRendement = 0;

        Object lTypeContribuableObj = stack.pop();
        Object lNbreEnfantsObj = stack.pop();
        Object lRendementObj = stack.pop();

        if (lTypeContribuableObj instanceof Number) {
            lTypeContribuable = ((Number) lTypeContribuableObj).longValue();
        }
        if (lNbreEnfantsObj instanceof Number) {
            lNbreEnfants = ((Number) lNbreEnfantsObj).longValue();
        }
        if (lRendementObj instanceof Number) {
            lRendement = ((Number) lRendementObj).longValue();
        }
        long lResult = 0;
        // A zero or negative yield gives no deduction at all, whatever the household.
        if (lRendement > 0) {
            if (lTypeContribuable == MARIE) {
                lResult = DEDUCTION_CAPITAUX_EPARGNE_MARIE;
            } else {
                lResult = DEDUCTION_CAPITAUX_EPARGNE_SEUL;
            }
            // Example: type 2 (MARIE) with two children gives 3200 + 2 * 300 = 3800, and any other
            // type with the same children gives 1600 + 600 = 2200.
            lResult += lNbreEnfants * DEDUCTION_CAPITAUX_EPARGNE_PAR_ENFANT;
        }
        stack.push(lResult);
    }
}
