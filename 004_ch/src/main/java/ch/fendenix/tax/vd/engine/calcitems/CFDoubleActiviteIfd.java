/*
 * Computes a two-earner deduction bounded by a minimum and a maximum forfait and pushes it as a
 * Long. evaluate reads sixteen operands and chooses case a)/b), c) or d)/e) from dependent income
 * and the two collaboration flags. It builds an income base for that case and hands the base to
 * calculeDeduction, which maps it onto the deduction scale. Negative results are clamped to 0 just
 * before the push.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class CFDoubleActiviteIfd implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Operands are read from the top in this order: the maximum and then the minimum forfait,
		// the wife's then the husband's flag, cotisations and frais, the wife's four income items,
		// and then the husband's four. The husband's revenuDependant is read last.
		long doubleActiviteForfaitMax = StackUtil.getLong(stack);
        long doubleActiviteForfaitMin = StackUtil.getLong(stack);
        boolean collaborationEpouseFemme = StackUtil.getBoolean(stack);
        boolean collaborationEpouseHomme = StackUtil.getBoolean(stack);
        long cotisationsDiversesPourDoubleActiviteFemme = StackUtil.getLong(stack);
        long cotisationsDiversesPourDoubleActiviteHomme = StackUtil.getLong(stack);
        long totalFraisProfFemme = StackUtil.getLong(stack);
        long totalFraisProfHomme = StackUtil.getLong(stack);
        long totalMaladieAccidentChomageFemme = StackUtil.getLong(stack);
        long revenuSocieteFemme = StackUtil.getLong(stack);
        long revenuIndependantFemme = StackUtil.getLong(stack);
        long revenuDependantFemme = StackUtil.getLong(stack);
        long totalMaladieAccidentChomageHomme = StackUtil.getLong(stack);
        long revenuSocieteHomme = StackUtil.getLong(stack);
        long revenuIndependantHomme = StackUtil.getLong(stack);
		long revenuDependantHomme = StackUtil.getLong(stack);
		
		long revenuDecisifDoubleActiviteFemme = totalMaladieAccidentChomageFemme + revenuSocieteFemme +
        revenuIndependantFemme + revenuDependantFemme - cotisationsDiversesPourDoubleActiviteFemme;
        long revenuDecisifDoubleActiviteHomme = totalMaladieAccidentChomageHomme + revenuSocieteHomme +
        revenuIndependantHomme + revenuDependantHomme - cotisationsDiversesPourDoubleActiviteHomme;

		long result = 0L;
        long limiteHomme = 0L;
        long limiteFemme = 0L;
        long revenuNet = 0L;
		long kleineresEinkommen = 0L;
		
        // These nets, after professional costs, feed case a)/b) as well as case c).
        long nettoMann = revenuDecisifDoubleActiviteHomme - totalFraisProfHomme;
        long nettoFrau = revenuDecisifDoubleActiviteFemme - totalFraisProfFemme;

		// cas particulier b)
        // On utilisera la moyenne des revenus independants et provenant d'une societe du mari et de la femme
        long revenuIndependantDecisifHomme = revenuIndependantHomme + revenuSocieteHomme;
        long revenuIndependantDecisifFemme = revenuIndependantFemme + revenuSocieteFemme;

        // a) & b)
        if (revenuDependantHomme + revenuDependantFemme == 0 &&
            revenuIndependantDecisifHomme + revenuIndependantDecisifFemme > 0 &&
            (collaborationEpouseHomme || collaborationEpouseFemme)) {
            // The base is half the flagged spouse's net, or half the sum of both nets when both
            // have income and both are flagged.
            if (revenuIndependantDecisifHomme > 0 && revenuIndependantDecisifFemme > 0 &&
                collaborationEpouseHomme && collaborationEpouseFemme) {
                revenuNet = (nettoMann + nettoFrau) / 2;
            } else if (revenuIndependantDecisifHomme > 0 && revenuIndependantDecisifFemme > 0 &&
                collaborationEpouseHomme && !collaborationEpouseFemme) {
                revenuNet = (nettoMann) / 2;
            } else if (revenuIndependantDecisifHomme > 0 && revenuIndependantDecisifFemme > 0 &&
                !collaborationEpouseHomme && collaborationEpouseFemme) {
                revenuNet = (nettoFrau) / 2;
            } else if (revenuIndependantDecisifHomme > 0 && revenuIndependantDecisifFemme == 0 &&
                collaborationEpouseHomme) {
                revenuNet = (nettoMann) / 2;
            } else if (revenuIndependantDecisifHomme == 0 && revenuIndependantDecisifFemme > 0 &&
                collaborationEpouseFemme) {
                revenuNet = (nettoFrau) / 2;
			}
			// This runs even when no pattern matched. In that case the base is 0 and the result is
			// min(0, minimum), which is 0 for a non-negative minimum.
			result = calculeDeduction(revenuNet, doubleActiviteForfaitMin, doubleActiviteForfaitMax);
			
        } else if (revenuDecisifDoubleActiviteHomme > 0 && revenuDecisifDoubleActiviteFemme > 0 ||
            collaborationEpouseHomme || collaborationEpouseFemme) {

            // Case c) passes the smaller net without clamping. A negative net comes back unchanged
            // as min(revenu, minimum) and is zeroed by the final clamp.
            if (!collaborationEpouseHomme && !collaborationEpouseFemme) {
                // On prend le plus petit revenu net
                
                
                kleineresEinkommen = Math.min(nettoMann, nettoFrau);
			
				result = calculeDeduction(kleineresEinkommen, doubleActiviteForfaitMin, doubleActiviteForfaitMax);

            } else {												
				
                // Here the whole sum is halved: dependent income less frais and cotisations, plus
                // the qualifying spouse's maladie, independent and company income. For example,
                // with husband independent 50000 and wife dependent 30000, frais 2000, cotisations
                // 1000, limiteFemme is (27000 + 50000) / 2 = 38500. If neither spouse qualifies,
                // both limits stay 0.
                if (revenuIndependantHomme != 0 && revenuIndependantHomme +
                    totalMaladieAccidentChomageHomme > 0) {
                    limiteHomme = (revenuDependantHomme - totalFraisProfHomme -
                        cotisationsDiversesPourDoubleActiviteHomme +
                        (totalMaladieAccidentChomageHomme + revenuIndependantHomme + revenuSocieteHomme)) / 2;
                    limiteFemme = (revenuDependantFemme - totalFraisProfFemme -
                        cotisationsDiversesPourDoubleActiviteFemme +
                        (totalMaladieAccidentChomageHomme + revenuIndependantHomme + revenuSocieteHomme)) / 2;
                } else if (revenuIndependantFemme != 0 && revenuIndependantFemme +
                    totalMaladieAccidentChomageFemme > 0) {
                    limiteHomme = (revenuDependantHomme - totalFraisProfHomme -
                        cotisationsDiversesPourDoubleActiviteHomme +
                        (totalMaladieAccidentChomageFemme + revenuIndependantFemme + revenuSocieteFemme)) / 2;
                    limiteFemme = (revenuDependantFemme - totalFraisProfFemme -
                        cotisationsDiversesPourDoubleActiviteFemme +
					(totalMaladieAccidentChomageFemme + revenuIndependantFemme + revenuSocieteFemme)) / 2;
					}
				
				kleineresEinkommen = Math.min(limiteHomme, limiteFemme);
			
				result = calculeDeduction(kleineresEinkommen, doubleActiviteForfaitMin, doubleActiviteForfaitMax);
            }
        } else {
            result = 0L;
        }

        // This clamp covers negative bases from case c) and negative limits from d)/e), which are
        // not clamped earlier.
        if (result < 0) {
            result = 0L;
        }
        stack.push(result);
	}
	
	/**
	 * Up to twice the minimum, the deduction is the income capped at the minimum. Above that, it
	 * is half the income rounded, capped at the maximum. At exactly 2 × minimum both rules give
	 * the minimum, so the scale has no jump. With minimum 8000 and maximum 13000: 15000 gives
	 * 8000, 20001 gives 10001, and 40000 gives 13000.
	 */
	private long calculeDeduction(long revenu, long deductionMin, long deductionMax) {
        long limiteAvantDeductionMax = deductionMin*2;
        if (revenu <= limiteAvantDeductionMax) {
            return Math.min(revenu, deductionMin);
        } else {
            // The income is halved in float, rounded in twentieths, and then rounded half up by
            // adding 0.5 and truncating. For example, 20001 becomes 10000.5, then 200010, then
            // 10000.5, then 10001. A float holds integers exactly only up to 16777216, so larger
            // incomes are approximated.
            double d = Math.round(revenu / 2f * 20);
            double e = d / 20;
            long b = (long) (e + 0.5);
            return Math.min(b, deductionMax);
        }
    }
}
