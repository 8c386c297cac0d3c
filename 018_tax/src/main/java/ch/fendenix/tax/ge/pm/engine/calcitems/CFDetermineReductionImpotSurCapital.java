/*
 * Computes a reduction of the capital tax from eight numeric operands popped off the evaluation
 * stack and pushes the result back as a double. evaluate pops and converts the operands, then
 * calls calculateReduction only when both profit tax and capital tax are positive.
 * calculateReduction takes the profit tax, after optional adjustments, and caps it by the capital
 * tax. The operands must be pushed in the order of the declared locals: profit tax first and the
 * ordinary-rate cantonal amount last.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Calc-item that takes multiple parameters and returns the reduction on impot sur le capital
 *
 */
public class CFDetermineReductionImpotSurCapital implements CalcItem {

    @Override
    public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {
        double impotSurBenefice = 0.0;
        double reductionParticipations = 0.0;
        double impotSurCapital = 0.0;
        double impotSurBeneficeLGL = 0.0;
        double impotSurCapitalLGL = 0.0;
        double reductionBenefice24ALGL = 0.0;
        double reductionCapital24ALGL = 0.0;
        double impotSurCapitalCantonalReductionTauxOrdinare = 0.0;
        double reductionSurCapital = 0.0;
        // Operands come off in reverse push order, so the last one pushed is the ordinary-rate
        // cantonal amount and the first one pushed is the profit tax; exactly eight are consumed.
        Object impotSurCapitalCantonalReductionTauxOrdinareObj = stack.pop();
        Object reductionCapital24ALGLObj = stack.pop();
        Object reductionBenefice24ALGLObj = stack.pop();
        Object impotSurCapitalLGLObj = stack.pop();
        Object impotSurBeneficeLGLObj = stack.pop();
        Object impotSurCapitalObj = stack.pop();
        Object reductionParticipationsObj = stack.pop();
        Object impotSurBeneficeObj = stack.pop();

        // convert parameters to correct types
        if (null != impotSurBeneficeObj) {
            // A null operand keeps its 0.0 default, and any non-Double value is cast to Long, so
            // another number type raises ClassCastException.
            if (impotSurBeneficeObj instanceof Double) {
                impotSurBenefice = ((Double) impotSurBeneficeObj).doubleValue();
            } else {
                impotSurBenefice = ((Long) impotSurBeneficeObj).doubleValue();
            }
        }
        if (null != reductionParticipationsObj) {
            if (reductionParticipationsObj instanceof Double) {
                reductionParticipations = ((Double) reductionParticipationsObj).doubleValue();
            } else {
                reductionParticipations = ((Long) reductionParticipationsObj).doubleValue();
            }
        }
        if (null != impotSurCapitalObj) {
            if (impotSurCapitalObj instanceof Double) {
                impotSurCapital = ((Double) impotSurCapitalObj).doubleValue();
            } else {
                impotSurCapital = ((Long) impotSurCapitalObj).doubleValue();
            }
        }
        if (null != impotSurBeneficeLGLObj) {
            if (impotSurBeneficeLGLObj instanceof Double) {
                impotSurBeneficeLGL = ((Double) impotSurBeneficeLGLObj).doubleValue();
            } else {
                impotSurBeneficeLGL = ((Long) impotSurBeneficeLGLObj).doubleValue();
            }
        }
        if (null != impotSurCapitalLGLObj) {
            if (impotSurCapitalLGLObj instanceof Double) {
                impotSurCapitalLGL = ((Double) impotSurCapitalLGLObj).doubleValue();
            } else {
                impotSurCapitalLGL = ((Long) impotSurCapitalLGLObj).doubleValue();
            }
        }
        if (null != reductionBenefice24ALGLObj) {
            if (reductionBenefice24ALGLObj instanceof Double) {
                reductionBenefice24ALGL = ((Double) reductionBenefice24ALGLObj).doubleValue();
            } else {
                reductionBenefice24ALGL = ((Long) reductionBenefice24ALGLObj).doubleValue();
            }
        }
        if (null != reductionCapital24ALGLObj) {
            if (reductionCapital24ALGLObj instanceof Double) {
                reductionCapital24ALGL = ((Double) reductionCapital24ALGLObj).doubleValue();
            } else {
                reductionCapital24ALGL = ((Long) reductionCapital24ALGLObj).doubleValue();
            }
        }
        if (null != impotSurCapitalCantonalReductionTauxOrdinareObj) {
            if (impotSurCapitalCantonalReductionTauxOrdinareObj instanceof Double) {
                impotSurCapitalCantonalReductionTauxOrdinare =
                    ((Double) impotSurCapitalCantonalReductionTauxOrdinareObj).doubleValue();
            } else {
                impotSurCapitalCantonalReductionTauxOrdinare =
                    ((Long) impotSurCapitalCantonalReductionTauxOrdinareObj).longValue();
            }
        }

        // Both taxes must be strictly positive, otherwise 0.0 is pushed; for example, a profit tax
        // of 0 gives no reduction whatever the capital tax is.
        if ((0 < impotSurCapital) && (0 < impotSurBenefice)) {
            reductionSurCapital = calculateReduction(
                impotSurBenefice,
                impotSurCapital,
                reductionParticipations,
                impotSurBeneficeLGL,
                impotSurCapitalLGL,
                reductionBenefice24ALGL,
                reductionCapital24ALGL,
                impotSurCapitalCantonalReductionTauxOrdinare);
        }
        // Exactly one double is pushed per call, so the stack ends seven entries shorter than it
        // started.
        stack.push(reductionSurCapital);
    }

    /**
     * Worked example: profit tax 1000, capital tax 600, participations -200 and all other inputs 0
     * give 1000 - 200 = 800, which is capped at the capital tax, so 600 is returned.
     */
    private double calculateReduction(
        final double impotSurBenefice,
        final double impotSurCapital,
        final double reductionParticipations,
        final double impotSurBeneficeLGL,
        final double impotSurCapitalLGL,
        final double reductionBenefice24ALGL,
        final double reductionCapital24ALGL,
        final double impotSurCapitalCantonalReductionTauxOrdinaire) {
        double reductionSurCapital;
        double tempImpotSurBenefice;
        double tempImpotSurCapital;

        // When reductionBenefice24ALGL or reductionCapital24ALGL is positive, the LGL portions are
        // taken out of both taxes before they are compared; otherwise the full taxes are used.
        if ((0 < reductionBenefice24ALGL) || (0 < reductionCapital24ALGL)) {
            tempImpotSurBenefice = impotSurBenefice - impotSurBeneficeLGL;
            tempImpotSurCapital = impotSurCapital - impotSurCapitalLGL;
        } else {
            tempImpotSurBenefice = impotSurBenefice;
            tempImpotSurCapital = impotSurCapital;
        }

        // Only a negative participations value is applied, and it lowers the profit tax; a
        // positive value is ignored.
        if (0 > reductionParticipations) {
            tempImpotSurBenefice += reductionParticipations;
        }
        reductionSurCapital = tempImpotSurBenefice;

        // reductionSurCapital still equals tempImpotSurBenefice here, so any negative
        // ordinary-rate amount also passes the second test, and the reduction drops by that
        // amount; for example, 800 and -150 give 650.
        if ((0 > impotSurCapitalCantonalReductionTauxOrdinaire)
            && ((reductionSurCapital - impotSurCapitalCantonalReductionTauxOrdinaire) > tempImpotSurBenefice)) {
            reductionSurCapital = tempImpotSurBenefice + impotSurCapitalCantonalReductionTauxOrdinaire;
        }

        // The reduction never exceeds the capital tax, which may already have its LGL portion
        // removed.
        if (reductionSurCapital > tempImpotSurCapital) {
            reductionSurCapital = tempImpotSurCapital;
        }

        // This check runs last, so a zero or negative adjusted profit tax forces a zero result
        // whatever the earlier steps produced.
        if (0 >= tempImpotSurBenefice) {
            reductionSurCapital = 0.0;
        }
        return reductionSurCapital;
    }
}
