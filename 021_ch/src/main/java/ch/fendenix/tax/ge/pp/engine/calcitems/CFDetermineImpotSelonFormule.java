/*
 * Computes a tax amount from an income with a closed-form rate formula and pushes the result. It
 * pops twelve operands, reads each as a number and uses zero when one is null or not a Number. It
 * then integrates a rate curve from zero to the reduced income for two exponents, weights the two
 * integrals and adds them. Where bareme equals 2 it subtracts a fixed deduction, and it pushes the
 * tax as a Double.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDetermineImpotSelonFormule implements CalcItem
{
	Object[] stufen;

	public CFDetermineImpotSelonFormule(DataResource dataResource)
	{
	}

	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey)
	{
		// Parameter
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

		double DIMINUTION_MARIE = 0;
		long MULTIPLE_TAUX_2 = 0;
		long MULTIPLE_TAUX_1 = 0;
		long DIMINUTION_REVENU = 0;
		long A2 = 0;
		long A1 = 0;
		double INDICE = 0;
		long CE_A = 0;
		long TAUX_MAX = 0;
		long TAUX_MIN = 0;

		double steuer = 0;

		//Parameters
		if (montantObj != null && montantObj instanceof Number)
			montant = ((Number)montantObj).longValue();
		if (baremeObj != null && baremeObj instanceof Number)
			bareme = ((Number)baremeObj).longValue();

		if (DIMINUTION_MARIE_Obj != null && DIMINUTION_MARIE_Obj instanceof Number)
			DIMINUTION_MARIE = ((Number)DIMINUTION_MARIE_Obj).doubleValue();
		if (MULTIPLE_TAUX_2_Obj != null && MULTIPLE_TAUX_2_Obj instanceof Number)
			MULTIPLE_TAUX_2 = ((Number)MULTIPLE_TAUX_2_Obj).longValue();
		if (MULTIPLE_TAUX_1_Obj != null && MULTIPLE_TAUX_1_Obj instanceof Number)
			MULTIPLE_TAUX_1 = ((Number)MULTIPLE_TAUX_1_Obj).longValue();
		if (DIMINUTION_REVENU_Obj != null && DIMINUTION_REVENU_Obj instanceof Number)
			DIMINUTION_REVENU = ((Number)DIMINUTION_REVENU_Obj).longValue();
		if (A2_Obj != null && A2_Obj instanceof Number)
			A2 = ((Number)A2_Obj).longValue();
		if (A1_Obj != null && A1_Obj instanceof Number)
			A1 = ((Number)A1_Obj).longValue();
		if (CE_A_Obj != null && CE_A_Obj instanceof Number)
			CE_A = ((Number)CE_A_Obj).longValue();
		if (INDICE_Obj != null && INDICE_Obj instanceof Number)
			INDICE = ((Number)INDICE_Obj).doubleValue();
		if (TAUX_MAX_Obj != null && TAUX_MAX_Obj instanceof Number)
			TAUX_MAX = ((Number)TAUX_MAX_Obj).longValue();
		if (TAUX_MIN_Obj != null && TAUX_MIN_Obj instanceof Number)
			TAUX_MIN = ((Number)TAUX_MIN_Obj).longValue();

		// Berechnungen
		double revenu = Double.valueOf(Long.toString(montant));	// Convertit long -> double

		// Calcul des taux
		double Tmin = TAUX_MIN / 10000.0;
		// The two rates use different scales: TAUX_MIN is divided by 10000 but TAUX_MAX by 100, so
		// TAUX_MAX 25 gives 0.25.
		double Tmax = TAUX_MAX / 100.0;
		double CeA = CE_A * 1.0;
		double indice = INDICE;
		double a1 = -A1 * 1.0;
		// Exponents are negated; A2 is in thousandths, so A2 1500 gives a2 = -1.5, while A1 2
		// gives a1 = -2.
		double a2 = -(A2 / 1000.0);
		// Ui = (T.B.max - (T.B.max - T.B.min)) x (1+ Ci/ (C.E.A x indice)) (1-(SUP-INF/10)/(1-a))
		double DiffTaux = Tmax - Tmin;
		double Ce = CeA * indice;
		// The deduction is in tenths: DIMINUTION_REVENU 500 lowers revenu by 50.
		revenu = revenu - DIMINUTION_REVENU/10.0;

		// T1 is the antiderivative of Tmax - DiffTaux*(1+x/Ce)^a1 at revenu, and T10 is the same
		// expression at zero, so T1 - T10 is the integral from 0 to revenu; a1 = -1 or Ce = 0
		// yields infinite or NaN values.
		double T1 = Tmax * revenu - DiffTaux * Math.pow(1 + revenu / Ce, a1 + 1) / ((a1+1) / Ce);
		double T10 = -DiffTaux * 1 / ((a1+1) / Ce);
		double T2 = Tmax * revenu - DiffTaux * Math.pow(1 + revenu / Ce, a2 + 1) / ((a2+1)/ Ce);
		double T20 = - DiffTaux * 1 / ((a2+1) / Ce);

		// Calcul de l'impot
		double multipleTaux_1 = MULTIPLE_TAUX_1 / 1000.0;
		double multipleTaux_2 = MULTIPLE_TAUX_2 / 1000.0;

		// Weights are in thousandths, so MULTIPLE_TAUX_1 600 scales the first integral by 0.6.
		double impot = multipleTaux_1 * (T1 - T10) + multipleTaux_2 * (T2 - T20);
		if (bareme == MARIE)
		{
			double diminutionMarie = DIMINUTION_MARIE;
			impot = impot - diminutionMarie;
		}
		steuer = impot;

		// The value is pushed unrounded and can be negative after the married deduction.
		stack.push(new Double(steuer));
	}

}
