/*
 * Pops ten values and pushes rendementLocationPersonnelle scaled by the general
 * numerator/denominator ratio and then by the AgePlus or AgeMoins ratio, chosen by
 * ageSuperieurDixAnsOuiNon. The result is 0 unless lieuSituationImmeuble equals 1, and also 0 when
 * the deductionForfaitaireOuiNon flag is true. Values of the wrong type keep their defaults of 0
 * or false.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFValeurLocativeCorrectionIFD implements CalcItem {
	@Override
	public void evaluate(
		final LogicModelItem.ProtectedMap dataModel,
		final FastStack    stack,
		final String       dataModelKey)
	{

		// The pop order fixes the push order the caller must use: the first value popped here must
		// be the last one pushed.
		Object immeubleValeurLocativeCorrIfdAgeMoinsNumerateurObj     = stack.pop();
		Object immeubleValeurLocativeCorrIfdAgeMoinsDenominateurObj   = stack.pop();
		Object immeubleValeurLocativeCorrIfdAgePlusNumerateurObj      = stack.pop();
		Object immeubleValeurLocativeCorrIfdAgePlusDenominateurObj    = stack.pop();
		Object ageSuperieurDixAnsOuiNonObj                            = stack.pop();
		Object deductionForfaitaireOuiNonObj                          = stack.pop();
		Object immeubleValeurLocativeCorrIfdNumerateurObj             = stack.pop();
		Object immeubleValeurLocativeCorrIfdDenominateurObj           = stack.pop();
		Object valeurLocativeOccupeParProprietaireObj                 = stack.pop();
		Object lieuSituationImmeubleObj                               = stack.pop();

		long immeubleValeurLocativeCorrIfdAgeMoinsNumerateur      = 0;
		long immeubleValeurLocativeCorrIfdAgeMoinsDenominateur    = 0;
		long immeubleValeurLocativeCorrIfdAgePlusNumerateur       = 0;
		long immeubleValeurLocativeCorrIfdAgePlusDenominateur     = 0;
		boolean ageSuperieurDixAnsOuiNon                          = false;
		boolean fraisEffectifOuForfaitaire                        = false;
		long immeubleValeurLocativeCorrIfdNumerateur              = 0;
		long immeubleValeurLocativeCorrIfdDenominateur            = 0;
		long rendementLocationPersonnelle                         = 0;
		long lieuSituationImmeuble                                = 0;

		if (immeubleValeurLocativeCorrIfdAgeMoinsNumerateurObj instanceof Number) {
			immeubleValeurLocativeCorrIfdAgeMoinsNumerateur = ((Number) immeubleValeurLocativeCorrIfdAgeMoinsNumerateurObj).longValue();
		}
		if (immeubleValeurLocativeCorrIfdAgeMoinsDenominateurObj instanceof Number) {
			immeubleValeurLocativeCorrIfdAgeMoinsDenominateur = ((Number) immeubleValeurLocativeCorrIfdAgeMoinsDenominateurObj).longValue();
		}
		if (immeubleValeurLocativeCorrIfdAgePlusNumerateurObj instanceof Number) {
			immeubleValeurLocativeCorrIfdAgePlusNumerateur = ((Number) immeubleValeurLocativeCorrIfdAgePlusNumerateurObj).longValue();
		}
		if (immeubleValeurLocativeCorrIfdAgePlusDenominateurObj instanceof Number) {
			immeubleValeurLocativeCorrIfdAgePlusDenominateur = ((Number) immeubleValeurLocativeCorrIfdAgePlusDenominateurObj).longValue();
		}
		if (ageSuperieurDixAnsOuiNonObj instanceof Boolean) {
			ageSuperieurDixAnsOuiNon = (boolean) ageSuperieurDixAnsOuiNonObj;
		}
		if (deductionForfaitaireOuiNonObj instanceof Boolean) {
			// The deductionForfaitaireOuiNon flag is stored under the name
			// fraisEffectifOuForfaitaire; true sets the result to 0 below.
			fraisEffectifOuForfaitaire = (boolean) deductionForfaitaireOuiNonObj;
		}
		if (immeubleValeurLocativeCorrIfdNumerateurObj instanceof Number) {
			immeubleValeurLocativeCorrIfdNumerateur = ((Number) immeubleValeurLocativeCorrIfdNumerateurObj).longValue();
		}
		if (immeubleValeurLocativeCorrIfdDenominateurObj instanceof Number) {
			immeubleValeurLocativeCorrIfdDenominateur = ((Number) immeubleValeurLocativeCorrIfdDenominateurObj).longValue();
		}
		if (valeurLocativeOccupeParProprietaireObj instanceof Number) {
			rendementLocationPersonnelle = ((Number) valeurLocativeOccupeParProprietaireObj).longValue();
		}
		if (lieuSituationImmeubleObj instanceof Number) {
			lieuSituationImmeuble = ((Number) lieuSituationImmeubleObj).longValue();
		}

		long result = 0;
		// Every step uses long arithmetic with multiplication before division, truncating after
		// each ratio. With a value of 12000, a ratio of 60/100 and an age ratio of 90/100, the
		// result is 12000 * 60 / 100 = 7200, then 7200 * 90 / 100 = 6480.
		if (lieuSituationImmeuble == 1) {
			// Inside this branch the general denominator must be non-zero, and so must the age
			// denominator selected below, since long division by zero throws ArithmeticException.
			result = rendementLocationPersonnelle * immeubleValeurLocativeCorrIfdNumerateur / immeubleValeurLocativeCorrIfdDenominateur;
			if (!fraisEffectifOuForfaitaire) {
				if (ageSuperieurDixAnsOuiNon) {
					result = result * immeubleValeurLocativeCorrIfdAgePlusNumerateur / immeubleValeurLocativeCorrIfdAgePlusDenominateur;
				} else {
					result = result * immeubleValeurLocativeCorrIfdAgeMoinsNumerateur / immeubleValeurLocativeCorrIfdAgeMoinsDenominateur;
				}
			} else {
				// The general ratio computed above is discarded when the flag is true.
				result = 0;
			}
		}
		stack.push(result);
	}

}
