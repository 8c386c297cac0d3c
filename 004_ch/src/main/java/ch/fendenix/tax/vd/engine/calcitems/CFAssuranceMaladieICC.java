/*
 * Pops three flat amounts: per dependant from the top, then per child, then per person. Then it
 * pops the dependant count, the child count and the civil status, and pushes the ICC health
 * insurance deduction. Status 0 gives no personal flat, status 2 gives two, and any other status
 * gives one. Children and dependants are always added. Example: status 2, 1000 per person, one
 * child at 500 and no dependants give 2500.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Computes the ICC health insurance flat deduction from the civil status, the children and the dependants.
 */
public class CFAssuranceMaladieICC implements CalcItem {
    @Override
    public void evaluate(LogicModelItem.ProtectedMap aModel, FastStack aStack, String aModelKey) {
        // The three flat amounts are unboxed directly, so a null throws a NullPointerException and
        // a non-Long throws a ClassCastException. Counts that are not Long simply count as 0.
        final long assuranceMaladieForfaitParPac = (Long) aStack.pop();
        final long assuranceMaladieForfaitParEnfant = (Long) aStack.pop();
        final long assuranceMaladieForfaitParPersonneICC = (Long) aStack.pop();

        Object nombrePersonnesAChargeObj = aStack.pop();
        Object nombreEnfantICCObj = aStack.pop();
        Object etatCivilObj = aStack.pop();

        long nombrePersonnesACharge = 0L;
        long nombreEnfantICC = 0L;
        long etatCivil = 0L;

        if (nombrePersonnesAChargeObj instanceof Long) {
            nombrePersonnesACharge = (Long) nombrePersonnesAChargeObj;
        }

        if (nombreEnfantICCObj instanceof Long) {
            nombreEnfantICC = (Long) nombreEnfantICCObj;
        }

        if (etatCivilObj instanceof Long) {
            etatCivil = (Long) etatCivilObj;
        }

        long lResult = 0;
        // Status 0 only drops the personal part; the child and dependant amounts below still
        // apply.
        if (etatCivil == 0) {
            lResult = 0;
        } else if (etatCivil == 2) {
            // Marie: two persons
            lResult += (2 * assuranceMaladieForfaitParPersonneICC);
        } else {
            lResult += assuranceMaladieForfaitParPersonneICC;
        }

        // Enfants
        lResult += (nombreEnfantICC * assuranceMaladieForfaitParEnfant);
        // Personnes a charge
        lResult += (nombrePersonnesACharge * assuranceMaladieForfaitParPac);

        aStack.push(lResult);
    }
}
