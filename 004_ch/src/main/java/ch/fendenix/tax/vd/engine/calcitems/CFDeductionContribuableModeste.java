/*
 * Pops six values and pushes a deduction as a double: a maximum built from family size, reduced by
 * half the income above that maximum rounded to hundreds, and never below zero. The pop order is
 * income, number of children, taxpayer type, single-parent amount, amount per extra person and
 * base amount, and any value that is not a Number counts as 0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDeductionContribuableModeste implements CalcItem {

    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object revenuObj = stack.pop();
        Object nbreEnfantsObj = stack.pop();
        Object typeContribuableObj = stack.pop();
        Object deductionMonoparentalObj = stack.pop();
        Object deductionSupplParPersObj = stack.pop();
        Object deductionNonMonoparentalObj = stack.pop();

        int revenu = 0;
        int nbreEnfants = 0;
        int typeContribuable = 0;
        int deductionMonoparentale = 0;
        int deductionSupplParPers = 0;
        int deductionNonMonoparentale = 0;

        if (revenuObj instanceof  Number) {
            revenu = ((Number)revenuObj).intValue();
        }
        if (nbreEnfantsObj instanceof Number) {
            nbreEnfants = ((Number)nbreEnfantsObj).intValue();
        }
        if (typeContribuableObj instanceof Number) {
            typeContribuable = ((Number)typeContribuableObj).intValue();
        }
        if (deductionMonoparentalObj instanceof Number) {
            deductionMonoparentale = ((Number)deductionMonoparentalObj).intValue();
        }
        if (deductionSupplParPersObj instanceof Number) {
            deductionSupplParPers = ((Number)deductionSupplParPersObj).intValue();
        }
        if (deductionNonMonoparentalObj instanceof Number) {
            deductionNonMonoparentale = ((Number)deductionNonMonoparentalObj).intValue();
        }

        double result = 0;
        double nbrePersonnesFamille = 0;
        double deductionMax = 0;
        double moitieDifference = 0;
        double arrondi = 0;
        // Type 2 counts two adults in the household and every other type one, so family size is
        // the number of children plus 2 or plus 1.
        if (typeContribuable == 2)
        {
            nbrePersonnesFamille = (double)nbreEnfants + 2;
        }
        else
        {
            nbrePersonnesFamille = (double)nbreEnfants + 1;
        }

        // Example: type 2 with one child, a base of 10000 and 2000 per extra person gives a family
        // of 3 and a maximum of 10000 + 2 * 2000 = 14000.
        deductionMax = deductionNonMonoparentale + (nbrePersonnesFamille - 1) * deductionSupplParPers;

        if (typeContribuable == 3)
        {
            deductionMax += deductionMonoparentale;
        }

        // With a maximum of 0 the rounding is skipped, and the result is 0.
        if (deductionMax != 0)
        {
            // Because deductionMax is a double, the halving keeps fractions: income 20500 against
            // a maximum of 14000 gives 3250, which the rounding turns into 3300, for a deduction
            // of 10700.
            moitieDifference = Math.max(0, (revenu - deductionMax) / 2);
            // Rounds half up to hundreds: 1250 becomes 1300, 1249 becomes 1200. Income below the
            // maximum gives a half of 0, so the deduction stays at the maximum.
            double modulo = moitieDifference % 100;
            if (modulo >= 50)
            {
                arrondi = (moitieDifference + (100 - modulo));
            }
            else
            {
                arrondi = (moitieDifference - modulo);
            }
        }
        result = deductionMax - arrondi;
        // A large income makes the reduction exceed the maximum, and the floor keeps the deduction
        // at 0 instead of negative.
        if (result < 0)
        {
            result = 0;
        }

        stack.push(result);

    }
}
