/*
 * Caps deductible insurance premiums and interest at a maximum for the federal tax. The base
 * maximum depends on marital status and on whether any second- or third-pillar provision exists
 * for either spouse. An amount per child is then added for children plus the supported persons
 * counted by the "up" input. A missing marital status pushes 0L.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFVersicherungspraemienBund implements CalcItem  {
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // Thirteen arguments come off in reverse order: the per-child amount first and the
        // premiums last, so the caller must push them in exactly that sequence.
        long abzugJeKind = (long) stack.pop();
        Object oAnzahlUp = stack.pop();
        Object oAnzahlKinderabzug = stack.pop();
        long mitPensionskasseAlleinstehend = (long) stack.pop();
        long mitPensionskasseVerheiratet = (long) stack.pop();
        long ohnePensionskasseAlleinstehend = (long) stack.pop();
        long ohnePensionskasseVerheiratet = (long) stack.pop();
        Boolean verheiratet = (Boolean) stack.pop();
        Object oSaeuleZweiVorhandenMann = stack.pop();
        Object oSaeuleDreiVorhandenMann = stack.pop();
        Object oSaeuleZweiVorhandenFrau = stack.pop();
        Object oSaeuleDreiVorhandenFrau = stack.pop();
        Object oPraemienZinsen = stack.pop();


        if (verheiratet == null) {
            stack.push(0L);
            return;
        }

        // This value is cast directly to Long, unlike the child count, which accepts any Number,
        // including fractions.
        long anzahlUp = oAnzahlUp == null ? 0L : ((Long) oAnzahlUp).longValue();
        double anzahlKinderabzug = !(oAnzahlKinderabzug instanceof Number) ? 0.0
                : ((Number) oAnzahlKinderabzug).doubleValue();
        boolean saeuleZweiVorhandenMann = !(oSaeuleZweiVorhandenMann instanceof Boolean) ? false
                : ((Boolean) oSaeuleZweiVorhandenMann).booleanValue();
        boolean saeuleDreiVorhandenMann = !(oSaeuleDreiVorhandenMann instanceof Boolean) ? false
                : ((Boolean) oSaeuleDreiVorhandenMann).booleanValue();
        boolean saeuleZweiVorhandenFrau = !(oSaeuleZweiVorhandenFrau instanceof Boolean) ? false
                : ((Boolean) oSaeuleZweiVorhandenFrau).booleanValue();
        boolean saeuleDreiVorhandenFrau = !(oSaeuleDreiVorhandenFrau instanceof Boolean) ? false
                : ((Boolean) oSaeuleDreiVorhandenFrau).booleanValue();
        long praemienZinsen = !(oPraemienZinsen instanceof Number) ? 0L : ((Number) oPraemienZinsen).longValue();

        // A single pillar flag for either spouse is enough to switch to the lower "with pension
        // fund" maximums.
        boolean saeule2oder3 = saeuleZweiVorhandenMann || saeuleDreiVorhandenMann || saeuleZweiVorhandenFrau || saeuleDreiVorhandenFrau;

        long maxAbzug = 0;

        long beruecksichtigt = praemienZinsen;

        if (!saeule2oder3) {
            if (verheiratet) {
                maxAbzug = ohnePensionskasseVerheiratet;
            } else {
                maxAbzug = ohnePensionskasseAlleinstehend;
            }
        } else {
            if (verheiratet) {
                maxAbzug = mitPensionskasseVerheiratet;
            } else {
                maxAbzug = mitPensionskasseAlleinstehend;
            }
        }
        // The child count may be fractional, and the cast truncates the total. Example: a maximum
        // of 3500, children 1.5 plus 0, and 700 per child give 3500 + 1050 = 4550.
        maxAbzug = (long)(maxAbzug + (anzahlKinderabzug + anzahlUp) * abzugJeKind);
        // Premiums at or below the cap are kept unchanged, so the result is the smaller of the
        // premiums and the cap.
        if (beruecksichtigt > maxAbzug) {
            beruecksichtigt = maxAbzug;
        }
        stack.push(beruecksichtigt);
    }
}
