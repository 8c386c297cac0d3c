package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Determine le «Rev. Taux»
 */
public class CFDetermineRevenuTaux implements CalcItem {

	/**
	 * Coefficient ajoute par enfant pour le calcul du revenu taux
	 */
	private static final BigDecimal COEFFICIENT_REVENU_TAUX_PAR_ENFANT =
		BigDecimal.valueOf(0.5d);

	private static final BigDecimal COEFF_ENFANT_REVENU_MAX_BASE =
		BigDecimal.valueOf(200900L);
	private static final BigDecimal COEFF_ENFANT_TRANCHE_ENFANT_SUP =
		BigDecimal.valueOf(22300L);
	/**
	 * Divisions keep 10 significant digits; halves round toward zero.
	 */
	private static final MathContext MC = new MathContext(10, RoundingMode.HALF_DOWN);
	private static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100L);

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		int nbreEnfant = StackUtil.getInteger(stack);
		double coefficient = StackUtil.getDouble(stack);
		long revenuImposable = StackUtil.getLong(stack);

		// Operands come off the stack as children count, then coefficient, then taxable income.
		// The result is pushed as a long.
		stack.push(computeRevenuTaux(BigDecimal.valueOf(nbreEnfant), BigDecimal.valueOf(revenuImposable), BigDecimal.valueOf(coefficient)).longValue());
	}

	private BigDecimal computeRevenuTaux(BigDecimal nbreEnfant, BigDecimal revenuImposable,
										 BigDecimal coefficient) {
		//si pas de coefficient, pas de taux
		if (coefficient.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		}

		//on tronque d'abord le revenu a la centaine de francs
		revenuImposable = revenuImposable.subtract(revenuImposable.remainder(ONE_HUNDRED));

		BigDecimal revenuTaux;

		if (nbreEnfant.compareTo(BigDecimal.ZERO) > 0) {
			//revenu maximal selon le nombre d'enfants
			BigDecimal revenuMax = COEFF_ENFANT_REVENU_MAX_BASE
				.add(nbreEnfant.subtract(BigDecimal.ONE) //on commence avec une tranche d'enfant donc n -1
					.multiply(COEFF_ENFANT_TRANCHE_ENFANT_SUP));

			//coefficient + coefficient par enfant
			BigDecimal coefficientNbreEnfant = nbreEnfant.multiply(
				COEFFICIENT_REVENU_TAUX_PAR_ENFANT);
			BigDecimal coeffPlusCoeffNbrEnfants = coefficient.add(coefficientNbreEnfant);

			// Up to the ceiling, e.g. 200900 for one child and 223200 for two, the income is
			// divided by the coefficient plus 0.5 per child.
			if (revenuImposable.compareTo(revenuMax) <= 0) {
				revenuTaux = revenuImposable.divide(coeffPlusCoeffNbrEnfants, MC);
			} else {
				//montant deductible
				BigDecimal montantDeductible =
					revenuMax.divide(coefficient, MC) //Rev. Taux sans exemption
					.subtract(revenuMax.divide(coeffPlusCoeffNbrEnfants, MC)); //Rev. Taux avec exemption

				revenuTaux = revenuImposable.divide(coefficient, MC).subtract(montantDeductible); //revenu / coefficient - montant deductible
			}
		} else {
			revenuTaux = revenuImposable.divide(coefficient, MC);
		}

		//comme en haut, on tronque a la centaine de francs
		return revenuTaux.subtract(revenuTaux.remainder(ONE_HUNDRED));
	}
}
