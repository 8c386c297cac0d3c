/*
 * Computes a two-earner deduction for a couple, capped by the forfait operand, and leaves it on
 * the evaluation stack as a Long. evaluate pops fifteen operands and turns each into a long or a
 * boolean, falling back to 0 or false. It derives decisive and net incomes for each spouse. It
 * then picks one of the cases labelled a) to e) in the comments, based on dependent income and the
 * two collaboration flags. Every path pushes exactly one value, so the caller must push the
 * fifteen operands in the reverse of the pop order.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDoubleActiviteIcc implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        long doubleActiviteForfait = 0L;
        boolean collaborationEpouseFemme = false;
        boolean collaborationEpouseHomme = false;
        long cotisationsDiversesPourDoubleActiviteHomme = 0L;
        long cotisationsDiversesPourDoubleActiviteFemme = 0L;
        long totalFraisProfFemme = 0L;
        long totalFraisProfHomme = 0L;
        long totalMaladieAccidentChomageFemme = 0L;
        long revenuSocieteFemme = 0L;
        long revenuIndependantFemme = 0L;
        long revenuDependantFemme = 0L;
        long totalMaladieAccidentChomageHomme = 0L;
        long revenuSocieteHomme = 0L;
        long revenuIndependantHomme = 0L;
        long revenuDependantHomme = 0L;

        // Operands come off the top in this order: the forfait, the wife's then the husband's
        // collaboration flag, the wife's then the husband's cotisations and then frais, the wife's
        // four income items, and last the husband's four. The husband's revenuDependant must
        // therefore be pushed first.
        Object objectDoubleActiviteForfait = stack.pop();
        Object objectCollaborationEpouseFemme = stack.pop();
        Object objectCollaborationEpouseHomme = stack.pop();
        Object objectCotisationsDiversesPourDoubleActiviteFemme = stack.pop();
        Object objectCotisationsDiversesPourDoubleActiviteHomme = stack.pop();
        Object objectTotalFraisProfFemme = stack.pop();
        Object objectTotalFraisProfHomme = stack.pop();
        Object objectTotalMaladieAccidentChomageFemme = stack.pop();
        Object objectRevenuSocieteFemme = stack.pop();
        Object objectRevenuIndependantFemme = stack.pop();
        Object objectRevenuDependantFemme = stack.pop();
		
		Object objectTotalMaladieAccidentChomageHomme = stack.pop();
        Object objectRevenuSocieteHomme = stack.pop();
        Object objectRevenuIndependantHomme = stack.pop();
        Object objectRevenuDependantHomme = stack.pop();

		

        // Only an exact Long is accepted for the forfait, and any other type, including null,
        // leaves it at 0. Every branch below caps or replaces its result with the forfait, so a 0
        // forfait always yields 0.
        if (objectDoubleActiviteForfait instanceof Long) {
            doubleActiviteForfait = (long) objectDoubleActiviteForfait;
		}
        if (objectCollaborationEpouseFemme instanceof Boolean) {
            collaborationEpouseFemme = (boolean) objectCollaborationEpouseFemme;
		}
        if (objectCollaborationEpouseHomme instanceof Boolean) {
            collaborationEpouseHomme = (boolean) objectCollaborationEpouseHomme;
		}
        // Each income item accepts any Number and is truncated by longValue, so 1234.9 counts as
        // 1234. A missing or non-numeric operand counts as 0.
        if (objectCotisationsDiversesPourDoubleActiviteHomme instanceof Number) {
            cotisationsDiversesPourDoubleActiviteHomme = ((Number) objectCotisationsDiversesPourDoubleActiviteHomme).longValue();
		}
        if (objectCotisationsDiversesPourDoubleActiviteFemme instanceof Number) {
            cotisationsDiversesPourDoubleActiviteFemme = ((Number) objectCotisationsDiversesPourDoubleActiviteFemme).longValue();
		}
        if (objectTotalFraisProfFemme instanceof Number) {
            totalFraisProfFemme = ((Number) objectTotalFraisProfFemme).longValue();
        }
        if (objectTotalFraisProfHomme instanceof Number) {
            totalFraisProfHomme = ((Number) objectTotalFraisProfHomme).longValue();
		}
        if (objectTotalMaladieAccidentChomageFemme instanceof Number) {
            totalMaladieAccidentChomageFemme = ((Number) objectTotalMaladieAccidentChomageFemme).longValue();
		}
        if (objectRevenuSocieteFemme instanceof Number) {
            revenuSocieteFemme = ((Number) objectRevenuSocieteFemme).longValue();
		}
        if (objectRevenuIndependantFemme instanceof Number) {
            revenuIndependantFemme = ((Number) objectRevenuIndependantFemme).longValue();
        }
        if (objectRevenuDependantFemme instanceof Number) {
            revenuDependantFemme = ((Number) objectRevenuDependantFemme).longValue();
		}
        if (objectTotalMaladieAccidentChomageHomme instanceof Number) {
            totalMaladieAccidentChomageHomme = ((Number) objectTotalMaladieAccidentChomageHomme).longValue();
		}
        if (objectRevenuSocieteHomme instanceof Number) {
            revenuSocieteHomme = ((Number) objectRevenuSocieteHomme).longValue();
		}
        if (objectRevenuIndependantHomme instanceof Number) {
            revenuIndependantHomme = ((Number) objectRevenuIndependantHomme).longValue();
		}
        if (objectRevenuDependantHomme instanceof Number) {
            revenuDependantHomme = ((Number) objectRevenuDependantHomme).longValue();
		}

        // Decisive income is all four income items minus the cotisations. For example, independent
        // 40000, the other items 0 and cotisations 2000 give 38000.
        long revenuDecisifDoubleActiviteFemme = totalMaladieAccidentChomageFemme + revenuSocieteFemme +
        revenuIndependantFemme + revenuDependantFemme - cotisationsDiversesPourDoubleActiviteFemme;
        long revenuDecisifDoubleActiviteHomme = totalMaladieAccidentChomageHomme + revenuSocieteHomme +
        revenuIndependantHomme + revenuDependantHomme - cotisationsDiversesPourDoubleActiviteHomme;

		long result = 0L;
        long limite = 0L;
        long limiteHomme = 0L;
        long limiteFemme = 0L;
        // The nets subtract professional costs from decisive income, and only case c) uses them.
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
            // Both spouses have income and both are flagged, so the result is half the couple's
            // combined income, capped at the forfait. For example, 60000 + 20000 gives 40000,
            // which a forfait of 10000 cuts to 10000. Integer division drops the half of an odd
            // sum.
            if (revenuIndependantDecisifHomme > 0 && revenuIndependantDecisifFemme > 0 &&
                collaborationEpouseHomme && collaborationEpouseFemme) {
                // pas (nettoMann + nettoFrau)
                result = (revenuIndependantDecisifHomme + revenuIndependantDecisifFemme) / 2;
                if (result > doubleActiviteForfait) {
                    result = doubleActiviteForfait;
                }
                if (result < 0) {
                    result = 0L;
                }

            } else if (revenuIndependantDecisifHomme > 0 && revenuIndependantDecisifFemme > 0 &&
                collaborationEpouseHomme && !collaborationEpouseFemme) {
                // pas nettoMann
                result = (revenuIndependantDecisifHomme) / 2;
                // Both spouses have income but only the husband is flagged, so half of his income
                // alone is taken, with the same cap and floor.
                if (result > doubleActiviteForfait) {
                    result = doubleActiviteForfait;
                }
                if (result < 0) {
                    result = 0L;
                }
            } else if (revenuIndependantDecisifHomme > 0 && revenuIndependantDecisifFemme > 0 &&
                !collaborationEpouseHomme && collaborationEpouseFemme) {
                // pas nettoFrau
                result = (revenuIndependantDecisifFemme) / 2;
                // Mirror of the previous case: only the wife is flagged, so half of her income
                // alone is taken.
                if (result > doubleActiviteForfait) {
                    result = doubleActiviteForfait;
                }
                if (result < 0) {
                    result = 0L;
                }
            } else if (revenuIndependantDecisifHomme > 0 && revenuIndependantDecisifFemme == 0 &&
                collaborationEpouseHomme) {
                // pas nettoMann
                result = (revenuIndependantDecisifHomme) / 2;
                // Only the husband has independent or company income and he is flagged. His half
                // is capped at the forfait.
                if (result > doubleActiviteForfait) {
                    result = doubleActiviteForfait;
                }
                if (result < 0) {
                    result = 0L;
                }
            } else if (revenuIndependantDecisifHomme == 0 && revenuIndependantDecisifFemme > 0 &&
                collaborationEpouseFemme) {
                // pas nettoFrau
                result = (revenuIndependantDecisifFemme) / 2;
                // Only the wife has independent or company income and she is flagged. Her half is
                // capped at the forfait.
                if (result > doubleActiviteForfait) {
                    result = doubleActiviteForfait;
                }
                if (result < 0) {
                    result = 0L;
                }
            }
        } else if (revenuDecisifDoubleActiviteHomme > 0 && revenuDecisifDoubleActiviteFemme > 0 ||
            collaborationEpouseHomme || collaborationEpouseFemme) {
            // This branch is reached when a)/b) did not apply and either both decisive incomes are
            // positive or a flag is set. Because && binds tighter than ||, one flag suffices even
            // if a spouse has no income.
            if (!collaborationEpouseHomme && !collaborationEpouseFemme) {
                // c)
                // On prend le plus petit revenu net
                long kleineresEinkommen = 0L;
                // Case c) has neither spouse flagged and takes the smaller net, clamped to 0, then
                // capped by the forfait. For example, nets of 80000 and 6000 with a forfait of
                // 10000 give 6000. When the nets are equal, the husband's net is used, which is
                // the same value.
                if (nettoMann > nettoFrau) {
                    kleineresEinkommen = nettoFrau;
                } else {
                    kleineresEinkommen = nettoMann;
                }
                if (kleineresEinkommen < 0) {
                    kleineresEinkommen = 0L;
                }
                limite = kleineresEinkommen;

                if (limite < doubleActiviteForfait) {
                    result = limite;
                } else {
                    result = doubleActiviteForfait;
                }

            } else {
                // d) & e)
                // Calcul de la limite sur la moyenne des revenus independants et societes
                // de l'epoux ayant une activite independante ou exploitant une societe

                if (revenuIndependantHomme != 0 && revenuIndependantHomme +
                    totalMaladieAccidentChomageHomme > 0) {
                    // Cases d)/e) are triggered by the husband when his independent income is
                    // nonzero and, added to his maladie items, is positive. Half of his maladie,
                    // independent and company income is added to each spouse's dependent income
                    // net of frais and cotisations. For example, with husband independent 50000
                    // only and wife dependent 30000, frais 2000, cotisations 1000: limiteHomme is
                    // 25000 and limiteFemme is 52000.
                    limiteHomme = revenuDependantHomme - totalFraisProfHomme -
                        cotisationsDiversesPourDoubleActiviteHomme +
                        (totalMaladieAccidentChomageHomme + revenuIndependantHomme + revenuSocieteHomme) / 2;
                    limiteFemme = revenuDependantFemme - totalFraisProfFemme -
                        cotisationsDiversesPourDoubleActiviteFemme +
                        (totalMaladieAccidentChomageHomme + revenuIndependantHomme + revenuSocieteHomme) / 2;
                    // Each limit is clamped to 0 before the comparison, so a negative net on one
                    // side cannot push the result below 0 through the limit.
                    if (limiteHomme < 0) {
                        limiteHomme = 0L;
                    }
                    if (limiteFemme < 0) {
                        limiteFemme = 0L;
                    }
                    // The forfait is reduced to the smaller limit. In the example, a forfait of
                    // 30000 becomes 25000, while a forfait of 10000 stays 10000.
                    result = doubleActiviteForfait;
                    long revenuMin = 0L;
                    if (limiteHomme > limiteFemme) {
                        revenuMin = limiteFemme;
                    } else {
                        revenuMin = limiteHomme;
                    }
                    if (result > revenuMin) {
                        result = revenuMin;
                    }
                } else if (revenuIndependantFemme != 0 && revenuIndependantFemme +
                    totalMaladieAccidentChomageFemme > 0) {
                    // This runs only if the husband's test failed, so when both spouses qualify,
                    // only his half is used. The wife's half is then added to both limits in the
                    // same way. If neither spouse qualifies, result stays 0.
                    limiteHomme = revenuDependantHomme - totalFraisProfHomme -
                        cotisationsDiversesPourDoubleActiviteHomme +
                        (totalMaladieAccidentChomageFemme + revenuIndependantFemme + revenuSocieteFemme) / 2;
                    limiteFemme = revenuDependantFemme - totalFraisProfFemme -
                        cotisationsDiversesPourDoubleActiviteFemme +
                        (totalMaladieAccidentChomageFemme + revenuIndependantFemme + revenuSocieteFemme) / 2;
                    if (limiteHomme < 0) {
                        limiteHomme = 0L;
                    }
                    if (limiteFemme < 0) {
                        limiteFemme = 0L;
                    }
                    result = doubleActiviteForfait;
                    long revenuMin = 0L;
                    if (limiteHomme > limiteFemme) {
                        revenuMin = limiteFemme;
                    } else {
                        revenuMin = limiteHomme;
                    }
                    if (result > revenuMin) {
                        result = revenuMin;
                    }
                }
            }
        } else {
            // Neither spouse is flagged and the decisive incomes are not both positive, so there
            // is no deduction.
            result = 0L;
        }
        // The long is autoboxed, so a Long is pushed.
        stack.push(result);
    }
}
