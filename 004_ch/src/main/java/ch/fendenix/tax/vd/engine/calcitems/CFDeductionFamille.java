/*
 * Pops taxpayer type, number of children and net income through StackUtil.getLong, in that order,
 * and pushes a family deduction as a long. Types 2 and 3 get a base of 1300 plus 1000 per child,
 * cut by 100 per income band above the thresholds, and type 3 adds 1400 before the result is
 * floored at 0. Type 4 gets only the per-child amount, and every other type gets 0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class CFDeductionFamille implements CalcItem {

    private static final int REVENU_DEDUCTION_MAX = 119200;
    private static final int TRANCHE_REVENU_INTERMEDIAIRE = 2000;
    private static final int REVENU_DEDUCTION_INTERMEDIAIRE = 154100;
    private static final int TRANCHE_REVENU_MAX = 1000;
    private static final int DIMINUTION_DEDUCTION = 100;
    private static final int DIMINUTION_ENFANT = 1000;
    private static final int DEDUCTION_MONOPARENTALE = 1400;
    private static final int DEDUCTION_STANDARD = 1300;

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        long typeContribuable = StackUtil.getLong(stack);
        long nombreEnfantICC = StackUtil.getLong(stack);
        long revenuNet = StackUtil.getLong(stack);

        long deduction = 0;
        if (typeContribuable == 2 || typeContribuable == 3) {
            long deductionEnfants = nombreEnfantICC * DIMINUTION_ENFANT;
            if (revenuNet < REVENU_DEDUCTION_MAX) {
                deduction = DEDUCTION_STANDARD + deductionEnfants;
            } else if (revenuNet >= REVENU_DEDUCTION_MAX && revenuNet < REVENU_DEDUCTION_INTERMEDIAIRE) {
                // The cut is 100 per full 2000 above 119200: net income 125000 with two children
                // gives 5800 / 2000 = 2 bands and 1300 + 2000 - 200 = 3100.
                long facteur = (revenuNet - REVENU_DEDUCTION_MAX) / TRANCHE_REVENU_INTERMEDIAIRE;
                deduction = DEDUCTION_STANDARD + deductionEnfants - facteur * DIMINUTION_DEDUCTION;
            } else {
                // Above 154100 the intermediate range counts in full, 34900 / 2000 = 17 bands for
                // a cut of 1700, then 100 more per full 1000 beyond 154100.
                long facteurIntermediaire = (REVENU_DEDUCTION_INTERMEDIAIRE - REVENU_DEDUCTION_MAX)
                    / TRANCHE_REVENU_INTERMEDIAIRE;
                long deductionIntermediaire = facteurIntermediaire * DIMINUTION_DEDUCTION;
                long facteur =
                    (revenuNet - REVENU_DEDUCTION_INTERMEDIAIRE) / TRANCHE_REVENU_MAX;
                deduction = DEDUCTION_STANDARD + deductionEnfants - facteur * DIMINUTION_DEDUCTION -
                    deductionIntermediaire;
            }
            if (typeContribuable == 3) {
                deduction += DEDUCTION_MONOPARENTALE;
            }
            // The floor comes after the single-parent bonus: income 160000 with no children gives
            // 1300 - 500 - 1700 = -900, so type 2 gets 0 while type 3 gets -900 + 1400 = 500.
            if (deduction < 0) {
                deduction = 0;
            }
        } else if (typeContribuable == 4) {
            deduction = nombreEnfantICC * DIMINUTION_ENFANT;
        }
        stack.push(deduction);
    }
}
