/*
 * Pops four flat amounts: per dependant from the top, then per child, single and married. Then it
 * pops two third-pillar flags, the dependant count, the child count and the civil status, and
 * pushes the IFD health insurance deduction. Status 2 takes the married flat, status 0 none, and
 * any other status the single flat. When neither flag is true, half the chosen flat is added
 * again. Example: married flat 3500 with no third pillar gives 3500 + 1750 = 5250, and one child
 * at 700 makes 5950.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Computes the IFD health insurance flat deduction from the civil status, the third pillar, the children and the
 * dependants.
 */
public class CFAssuranceMaladieIFD implements CalcItem {
    @Override
    public void evaluate(LogicModelItem.ProtectedMap aModel, FastStack aStack, String aModelKey) {
        // The flat amounts are unboxed directly, so a null or non-Long throws; the other operands
        // fall back to 0 or false.
        final long assuranceMaladieForfaitParPac = (Long) aStack.pop();
        final long assuranceMaladieForfaitParEnfant = (Long) aStack.pop();
        final long assuranceMaladieForfaitSeulIFD = (Long) aStack.pop();
        final long assuranceMaladieForfaitMarieIFD = (Long) aStack.pop();

        Object pilierOuiOuNonFemmeObj = aStack.pop();
        Object pilierOuiOuNonHommeObj = aStack.pop();
        Object nombrePersonnesAChargeObj = aStack.pop();
        Object nombreEnfantICCObj = aStack.pop();
        Object etatCivilObj = aStack.pop();

        long nombrePersonnesACharge = 0L;
        long nombreEnfantICC = 0L;
        long etatCivil = 0L;
        // A missing or non-Boolean flag counts as false, which makes the extra half-flat apply.
        boolean pilierOuiOuNonFemme = false;
        boolean pilierOuiOuNonHomme = false;

        if (nombrePersonnesAChargeObj instanceof Long) {
            nombrePersonnesACharge = (Long) nombrePersonnesAChargeObj;
        }
        if (nombreEnfantICCObj instanceof Long) {
            nombreEnfantICC = (Long) nombreEnfantICCObj;
        }
        if (etatCivilObj instanceof Long) {
            etatCivil = (Long) etatCivilObj;
        }
        if (pilierOuiOuNonFemmeObj instanceof Boolean) {
            pilierOuiOuNonFemme = (Boolean) pilierOuiOuNonFemmeObj;
        }
        if (pilierOuiOuNonHommeObj instanceof Boolean) {
            pilierOuiOuNonHomme = (Boolean) pilierOuiOuNonHommeObj;
        }

        long lResult = 0;
        if (etatCivil == 0) {
            lResult = 0;
        } else if (etatCivil == 2) {
            // Marie
            lResult += assuranceMaladieForfaitMarieIFD;

            // Pas de 3eme pilier
            if (!pilierOuiOuNonHomme && !pilierOuiOuNonFemme) {
                // Integer division drops the remainder, so a flat of 3501 adds 1750.
                lResult += assuranceMaladieForfaitMarieIFD / 2;
            }
        } else {
            lResult += assuranceMaladieForfaitSeulIFD;

            // Pas de 3eme pilier
            if (!pilierOuiOuNonHomme && !pilierOuiOuNonFemme) {
                // The same half-flat rule as for married persons, applied to the single flat.
                lResult += assuranceMaladieForfaitSeulIFD / 2;
            }
        }

        // Enfants
        lResult += (nombreEnfantICC * assuranceMaladieForfaitParEnfant);

        // Personnes a charge
        lResult += (nombrePersonnesACharge * assuranceMaladieForfaitParPac);

        aStack.push(lResult);
    }
}
