/*
 * Computes the health-insurance contribution amount for the ICC calculation and pushes it onto the
 * stack as one long. Twelve operands are popped, and the first popped is the last one pushed, so
 * the caller pushes the civil status first and the child-in-care supplement last. A base premium
 * is picked from five candidates by civil status and by whether the two contribution amounts are
 * positive. Per-child supplements for minor children and for children in training are then added
 * to it.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFCotisationCaisseMaladieICC implements CalcItem {
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey){
		Object cotisationCaisseMaladieSupplementEnfantAChargeICCObj = stack.pop();
		Object cotisationCaisseMaladieSupplementEnfantFormationICCObj = stack.pop();
		Object cotisationCaisseMaladieNonMarieSansPilierICCObj = stack.pop();
		Object cotisationCaisseMaladieNonMarieAvecPilierICCObj = stack.pop();
		Object cotisationCaisseMaladieMarieSansPilierICCObj = stack.pop();
		Object cotisationCaisseMaladieMarieAvecPilierICCObj = stack.pop();
		Object cotisationCaisseMaladieMarieAvecDeuxPiliersICCObj = stack.pop();
		Object nombreEnfantsEnInstructionObj = stack.pop();
		Object nombreEnfantsMineursObj = stack.pop();
		Object cotisationDeuxiemeEtTroisiemeFemmeObj = stack.pop();
		Object cotisationDeuxiemeEtTroisiemeHommeObj = stack.pop();
		Object etatCivilObj = stack.pop();
		// Any popped value that is not a Number, null included, leaves its local at zero instead
		// of failing.
		long cotisationCaisseMaladieSupplementEnfantAChargeICC = 0L;
		long cotisationCaisseMaladieSupplementEnfantFormationICC = 0L;
		long cotisationCaisseMaladieNonMarieSansPilierICC = 0L;
		long cotisationCaisseMaladieNonMarieAvecPilierICC = 0L;
		long cotisationCaisseMaladieMarieSansPilierICC = 0L;
		long cotisationCaisseMaladieMarieAvecPilierICC = 0L;
		long cotisationCaisseMaladieMarieAvecDeuxPiliersICC = 0L;
		double nombreEnfantsEnInstruction = 0;
		double nombreEnfantsMineurs = 0;
		long cotisationDeuxiemeEtTroisiemeFemme = 0L;
		long cotisationDeuxiemeEtTroisiemeHomme = 0L;
		long etatCivil = 0L;
		if(cotisationCaisseMaladieSupplementEnfantAChargeICCObj instanceof Number) {
			cotisationCaisseMaladieSupplementEnfantAChargeICC = ((Number) cotisationCaisseMaladieSupplementEnfantAChargeICCObj).longValue();
		}
		if(cotisationCaisseMaladieSupplementEnfantFormationICCObj instanceof Number) {
			cotisationCaisseMaladieSupplementEnfantFormationICC = ((Number) cotisationCaisseMaladieSupplementEnfantFormationICCObj).longValue();
		}
		if(cotisationCaisseMaladieNonMarieSansPilierICCObj instanceof Number) {
			cotisationCaisseMaladieNonMarieSansPilierICC = ((Number) cotisationCaisseMaladieNonMarieSansPilierICCObj).longValue();
		}
		if(cotisationCaisseMaladieNonMarieAvecPilierICCObj instanceof Number) {
			cotisationCaisseMaladieNonMarieAvecPilierICC = ((Number) cotisationCaisseMaladieNonMarieAvecPilierICCObj).longValue();
		}
		if(cotisationCaisseMaladieMarieSansPilierICCObj instanceof Number) {
			cotisationCaisseMaladieMarieSansPilierICC = ((Number) cotisationCaisseMaladieMarieSansPilierICCObj).longValue();
		}
		if(cotisationCaisseMaladieMarieAvecPilierICCObj instanceof Number) {
			cotisationCaisseMaladieMarieAvecPilierICC = ((Number) cotisationCaisseMaladieMarieAvecPilierICCObj).longValue();
		}
		if(cotisationCaisseMaladieMarieAvecDeuxPiliersICCObj instanceof Number) {
			cotisationCaisseMaladieMarieAvecDeuxPiliersICC = ((Number) cotisationCaisseMaladieMarieAvecDeuxPiliersICCObj).longValue();
		}
		if(nombreEnfantsEnInstructionObj instanceof Number) {
			nombreEnfantsEnInstruction = ((Number) nombreEnfantsEnInstructionObj).doubleValue();
		}
		if(nombreEnfantsMineursObj instanceof Number) {
			nombreEnfantsMineurs = ((Number) nombreEnfantsMineursObj).doubleValue();
		}
		if(cotisationDeuxiemeEtTroisiemeFemmeObj instanceof Number) {
			cotisationDeuxiemeEtTroisiemeFemme = ((Number) cotisationDeuxiemeEtTroisiemeFemmeObj).longValue();
		}
		if(cotisationDeuxiemeEtTroisiemeHommeObj instanceof Number) {
			cotisationDeuxiemeEtTroisiemeHomme = ((Number) cotisationDeuxiemeEtTroisiemeHommeObj).longValue();
		}
		if(etatCivilObj instanceof Number) {
			etatCivil = ((Number) etatCivilObj).longValue();
		}
		final long result;
		// Only the value 2 selects the married premiums; every other status, including a missing
		// one that stayed at 0, goes to the unmarried branch.
		if(etatCivil == 2L) {
			// For a married household, both amounts positive picks the two-pillar premium and both
			// exactly zero picks the no-pillar premium. Every other mix, such as one positive and
			// one zero, picks the one-pillar premium.
			if(cotisationDeuxiemeEtTroisiemeHomme > 0 && cotisationDeuxiemeEtTroisiemeFemme > 0) {
				result = cotisationCaisseMaladieMarieAvecDeuxPiliersICC;
			} else if(cotisationDeuxiemeEtTroisiemeHomme == 0 && cotisationDeuxiemeEtTroisiemeFemme == 0) {
				result = cotisationCaisseMaladieMarieSansPilierICC;
			} else {
				result = cotisationCaisseMaladieMarieAvecPilierICC;
			}
		} else {
			// For an unmarried household the test is on the sum, so a single positive amount is
			// enough for the with-pillar premium.
			if(cotisationDeuxiemeEtTroisiemeHomme + cotisationDeuxiemeEtTroisiemeFemme > 0) {
				result = cotisationCaisseMaladieNonMarieAvecPilierICC;
			} else {
				result = cotisationCaisseMaladieNonMarieSansPilierICC;
			}
		}
		// Child counts are doubles, so each product is cast back to long, which truncates toward
		// zero; for example 0.5 child times a supplement of 501 adds 250.
		final long result1 = result + (long) (nombreEnfantsMineurs * cotisationCaisseMaladieSupplementEnfantAChargeICC);
		// Worked example: a base of 3000, two minors at 500 each and one child in training at 800
		// gives 3000 + 1000 + 800 = 4800.
		final long result2 = result1 + (long) (nombreEnfantsEnInstruction * cotisationCaisseMaladieSupplementEnfantFormationICC);
		stack.push(result2);
	}
}
