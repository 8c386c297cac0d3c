package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/**
 * Checks the five entries A to E (canton, ForPrincipal, ForsSecondaires, ForsSpeciaux).
 * <P>
 * The result is true if the first entry whose canton is Geneva has the "ForsSpeciaux" field set to true, but
 * ForsSecondaires and ForPrincipal are false. If no entry is for Geneva the result is false.
 * </P>
 * 
 */
public class CFGeneveASeulementForsSpeciauxJ implements CalcItem {

    // geneva ID
    private static final long CANTON_DE_GENEVE = 9025L;

    @Override
    public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
        // Each entry is popped as special, secondary, principal, then canton, from A to E. The
        // push order must be the reverse.
        boolean forsSpeciauxA = StackUtil.getBoolean(stack);
        boolean forsSecondairesA = StackUtil.getBoolean(stack);
        boolean forPrincipalA = StackUtil.getBoolean(stack);
        long cantonA = StackUtil.getLong(stack);
        boolean forsSpeciauxB = StackUtil.getBoolean(stack);
        boolean forsSecondairesB = StackUtil.getBoolean(stack);
        boolean forPrincipalB = StackUtil.getBoolean(stack);
        long cantonB = StackUtil.getLong(stack);
        boolean forsSpeciauxC = StackUtil.getBoolean(stack);
        boolean forsSecondairesC = StackUtil.getBoolean(stack);
        boolean forPrincipalC = StackUtil.getBoolean(stack);
        long cantonC = StackUtil.getLong(stack);
        boolean forsSpeciauxD = StackUtil.getBoolean(stack);
        boolean forsSecondairesD = StackUtil.getBoolean(stack);
        boolean forPrincipalD = StackUtil.getBoolean(stack);
        long cantonD = StackUtil.getLong(stack);
        boolean forsSpeciauxE = StackUtil.getBoolean(stack);
        boolean forsSecondairesE = StackUtil.getBoolean(stack);
        boolean forPrincipalE = StackUtil.getBoolean(stack);
        long cantonE = StackUtil.getLong(stack);

        boolean result = false;

        // Only the first entry with the Geneva canton is judged, and later Geneva entries are
        // ignored. The result is true only if that entry has special fors and neither principal
        // nor secondary.
        if (cantonA == CANTON_DE_GENEVE) {
            result = !forPrincipalA && !forsSecondairesA && forsSpeciauxA;
        } else if (cantonB == CANTON_DE_GENEVE) {
            result = !forPrincipalB && !forsSecondairesB && forsSpeciauxB;
        } else if (cantonC == CANTON_DE_GENEVE) {
            result = !forPrincipalC && !forsSecondairesC && forsSpeciauxC;
        } else if (cantonD == CANTON_DE_GENEVE) {
            result = !forPrincipalD && !forsSecondairesD && forsSpeciauxD;
        } else if (cantonE == CANTON_DE_GENEVE) {
            result = !forPrincipalE && !forsSecondairesE && forsSpeciauxE;
        }
        stack.push(result);
    }
}
