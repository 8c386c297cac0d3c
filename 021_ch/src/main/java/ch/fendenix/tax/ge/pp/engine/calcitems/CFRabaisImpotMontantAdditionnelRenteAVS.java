/*
 * Computes an AVS pension tax rebate from four popped values: subtotal, pension amount,
 * coefficient and simple pension. The maximum is coefficient × simple pension. The ratio of
 * subtotal to maximum picks a rate of 0.5, 0.4, 0.3 or 0, and the rebate is that share of the
 * maximum, capped at the pension amount.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Calcul le rabais d'impôt au pro-rata du montant de la rente-AVS
 */
public class CFRabaisImpotMontantAdditionnelRenteAVS implements CalcItem{

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// Retrait de la pile (Attentions: Inversée)
		Object sousTotalObj = stack.pop();
		Object montantRenteObj = stack.pop();
		Object coefficientSelonTypeRenteObj = stack.pop();
		// The simple pension is cast to Number without a type check, unlike the other three
		// values, which default to 0.
		Object renteSimpleObj = stack.pop();

		long sousTotal = 0;
		long montantRente = 0;
		double coefficientSelonTypeRente = 0;
		long renteSimple = ((Number) renteSimpleObj).longValue();
		double coefficient = 0d;

		if (sousTotalObj instanceof Number) {
			sousTotal = ((Number) sousTotalObj).longValue();
		}

		if(montantRenteObj instanceof Number) {
			montantRente = ((Number) montantRenteObj).longValue();
		}

		// Only a Double coefficient is used; any other type leaves it at 0.
		if (coefficientSelonTypeRenteObj instanceof Double) {
			coefficientSelonTypeRente = (Double) coefficientSelonTypeRenteObj;
		}

		// Application de la logique métier:
		double deductionMaxSelonTypeRente = coefficientSelonTypeRente * renteSimple;

		// With no positive pension amount nothing is pushed at all.
		if (montantRente > 0) {
			// If the maximum is 0, a positive subtotal gives Infinity and a rate of 0. A zero
			// subtotal gives NaN, which matches no branch and also leaves the rate at 0.
			double fTemp = sousTotal / deductionMaxSelonTypeRente;
			if (fTemp <= 1.5d) {
				coefficient = 0.5d;
			} else if (fTemp > 1.5d && fTemp <= 2.d) {
				coefficient = 0.4f;
			} else if (fTemp > 2.d && fTemp <= 3.d) {
				coefficient = 0.3f;
			} else if (fTemp > 3.d) {
				coefficient = 0.d;
			}
			// Example: coefficient 1.5 and simple pension 20000 give a maximum of 30000. A
			// subtotal of 50000 gives a ratio of 1.67 and a rate of 0.4, so 12000, which a pension
			// of 10000 caps to 10000.
			long result = Math.round(Math.min(deductionMaxSelonTypeRente * coefficient, montantRente));

			// A zero rebate is pushed as null rather than 0.
			if (result == 0) {
				stack.push(null);
			} else {
				stack.push(result);
			}

		}
	}

}
