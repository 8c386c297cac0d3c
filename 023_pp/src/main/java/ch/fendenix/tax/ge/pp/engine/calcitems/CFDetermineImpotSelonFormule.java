/*
 * Computes an income tax from a closed-form rate curve and pushes the result onto the stack as an
 * unrounded Double. Twelve scaled integer operands are popped and decoded into fractions. The same
 * integrated curve is then evaluated with two exponents and the two results are blended by two
 * weights. For bareme 2 a fixed deduction is subtracted at the end.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDetermineImpotSelonFormule implements CalcItem {

	Object[] stufen;

	public CFDetermineImpotSelonFormule(DataResource dataResource) {

	}

	/**
	 * Operands come off in reverse push order, so the caller pushes montant first and
	 * DIMINUTION_MARIE last; a null or non-Number operand counts as 0.
	 */
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {


		Object DIMINUTION_MARIE_Obj = stack.pop();
		Object MULTIPLE_TAUX_2_Obj = stack.pop();
		Object MULTIPLE_TAUX_1_Obj = stack.pop();
		Object DIMINUTION_REVENU_Obj = stack.pop();
		Object A2_Obj = stack.pop();
		Object A1_Obj = stack.pop();
		Object INDICE_Obj = stack.pop();
		Object CE_A_Obj = stack.pop();
		Object TAUX_MAX_Obj = stack.pop();
		Object TAUX_MIN_Obj = stack.pop();
		Object baremeObj = stack.pop();
		Object montantObj = stack.pop();

		final int MARIE = 2;

		long montant = 0;
		long bareme = 0;
		long DIMINUTION_MARIE = 0;
		long MULTIPLE_TAUX_2 = 0;
		long MULTIPLE_TAUX_1 = 0;
		long DIMINUTION_REVENU = 0;
		long A2 = 0;
		long A1 = 0;
		long INDICE = 0;
		long CE_A = 0;
		long TAUX_MAX = 0;
		long TAUX_MIN = 0;
		double steuer = 0;

		if (montantObj != null && montantObj instanceof Number) {

			montant = ((Number)montantObj).longValue();
		}

		if (baremeObj != null && baremeObj instanceof Number) {

			bareme = ((Number)baremeObj).longValue();
		}

		if (DIMINUTION_MARIE_Obj != null && DIMINUTION_MARIE_Obj instanceof Number) {

			DIMINUTION_MARIE = ((Number)DIMINUTION_MARIE_Obj).longValue();
		}

		if (MULTIPLE_TAUX_2_Obj != null && MULTIPLE_TAUX_2_Obj instanceof Number) {

			MULTIPLE_TAUX_2 = ((Number)MULTIPLE_TAUX_2_Obj).longValue();
		}

		if (MULTIPLE_TAUX_1_Obj != null && MULTIPLE_TAUX_1_Obj instanceof Number) {

			MULTIPLE_TAUX_1 = ((Number)MULTIPLE_TAUX_1_Obj).longValue();
		}

		if (DIMINUTION_REVENU_Obj != null && DIMINUTION_REVENU_Obj instanceof Number) {

			DIMINUTION_REVENU = ((Number)DIMINUTION_REVENU_Obj).longValue();
		}

		if (A2_Obj != null && A2_Obj instanceof Number) {

			A2 = ((Number)A2_Obj).longValue();
		}

		if (A1_Obj != null && A1_Obj instanceof Number) {

			A1 = ((Number)A1_Obj).longValue();
		}

		if (CE_A_Obj != null && CE_A_Obj instanceof Number) {

			CE_A = ((Number)CE_A_Obj).longValue();
		}

		if (INDICE_Obj != null && INDICE_Obj instanceof Number) {

			INDICE = ((Number)INDICE_Obj).longValue();
		}

		if (TAUX_MAX_Obj != null && TAUX_MAX_Obj instanceof Number) {

			TAUX_MAX = ((Number)TAUX_MAX_Obj).longValue();
		}

		if (TAUX_MIN_Obj != null && TAUX_MIN_Obj instanceof Number) {

			TAUX_MIN = ((Number)TAUX_MIN_Obj).longValue();
		}

		double revenu = Double.valueOf(Long.toString(montant));

		// Each operand has its own fixed scale: TAUX_MIN 250 becomes 0.025, TAUX_MAX 20 becomes
		// 0.20, INDICE 15 becomes 1.5 and A2 500 becomes exponent -0.5, while A1 is only negated.
		double Tmin = TAUX_MIN / 10000.0;
		double Tmax = TAUX_MAX / 100.0;
		double CeA = CE_A * 1.0;
		double indice = INDICE / 10.0;
		double a1 = -A1 * 1.0;
		double a2 = - (A2 / 1000.0);

		double DiffTaux = Tmax - Tmin;
		double Ce = CeA * indice;
		// DIMINUTION_REVENU is in tenths, so 50 lowers the income by 5.0.
		revenu = revenu - DIMINUTION_REVENU / 10.0;

		// integrated rate curve for both exponents, each relative to its value at revenu = 0
		double T1 = (Tmax * revenu) - ((DiffTaux * Math.pow((1 + revenu / Ce), (a1 + 1))) / ((a1 + 1) / Ce));
		// T10 and T20 equal T1 and T2 at revenu = 0, where the power term is 1, so each difference
		// is zero at zero income; a1 + 1, a2 + 1 and Ce must be nonzero for the divisions.
		double T10 = (-DiffTaux * 1.0) / ((a1 + 1) / Ce);
		double T2 = (Tmax * revenu) - ((DiffTaux * Math.pow((1 + revenu / Ce), (a2 + 1))) / ((a2 + 1) / Ce));
		double T20 = (-DiffTaux * 1.0) / ((a2 + 1) / Ce);

		// The weights are in thousandths, so 600 and 400 give 0.6 and 0.4.
		double multipleTaux_1 = MULTIPLE_TAUX_1 / 1000.0;
		double multipleTaux_2 = MULTIPLE_TAUX_2 / 1000.0;

		double impot = multipleTaux_1 * (T1 - T10) + multipleTaux_2 * (T2 - T20);

		if (bareme == MARIE) {

			// The deduction is in hundredths, so 1500 subtracts 15.0, and nothing stops the tax
			// from going below zero.
			double diminutionMarie = (DIMINUTION_MARIE / 100.0);
			impot = impot - diminutionMarie;
		}
		steuer = impot;


		stack.push(new Double(steuer));

	}

}
