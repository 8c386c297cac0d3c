/*
 * Computes the health-insurance contribution amount for the IFD calculation and pushes it as a
 * single long. Nine operands are popped, the child supplement first and the civil status last, so
 * the caller pushes the civil status first. A base premium is chosen from four candidates by civil
 * status and by the two contribution amounts. The supplement multiplied by the child count is then
 * added to it.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFCotisationCaisseMaladieIFD implements CalcItem {
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey){
		Object cotisationCaisseMaladieSupplementEnfantAChargePersonneSecourueIfdObj = stack.pop();
		Object cotisationCaisseMaladieNonMarieAvecPilierIFDObj = stack.pop();
		Object cotisationCaisseMaladieNonMarieSansPilierIFDObj = stack.pop();
		Object cotisationCaisseMaladieMarieAvecPilierIFDObj = stack.pop();
		Object cotisationCaisseMaladieMarieSansPilierIFDObj = stack.pop();
		Object nombreAssuranceMaladieEnfantsIFDObj = stack.pop();
		Object cotisationDeuxiemeEtTroisiemeFemmeObj = stack.pop();
		Object cotisationDeuxiemeEtTroisiemeHommeObj = stack.pop();
		Object etatCivilObj = stack.pop();
		// Values that are not Numbers, null included, stay at zero.
		long cotisationCaisseMaladieSupplementEnfantAChargePersonneSecourueIfd = 0L;
		long cotisationCaisseMaladieNonMarieAvecPilierIFD = 0L;
		long cotisationCaisseMaladieNonMarieSansPilierIFD = 0L;
		long cotisationCaisseMaladieMarieAvecPilierIFD = 0L;
		long cotisationCaisseMaladieMarieSansPilierIFD = 0L;
		double nombreAssuranceMaladieEnfantsIFD = 0;
		long cotisationDeuxiemeEtTroisiemeFemme = 0L;
		long cotisationDeuxiemeEtTroisiemeHomme = 0L;
		long etatCivil = 0L;
		if(cotisationCaisseMaladieSupplementEnfantAChargePersonneSecourueIfdObj instanceof Number) {
			cotisationCaisseMaladieSupplementEnfantAChargePersonneSecourueIfd = ((Number) cotisationCaisseMaladieSupplementEnfantAChargePersonneSecourueIfdObj).longValue();
		}
		if(cotisationCaisseMaladieNonMarieAvecPilierIFDObj instanceof Number) {
			cotisationCaisseMaladieNonMarieAvecPilierIFD = ((Number) cotisationCaisseMaladieNonMarieAvecPilierIFDObj).longValue();
		}
		if(cotisationCaisseMaladieNonMarieSansPilierIFDObj instanceof Number) {
			cotisationCaisseMaladieNonMarieSansPilierIFD = ((Number) cotisationCaisseMaladieNonMarieSansPilierIFDObj).longValue();
		}
		if(cotisationCaisseMaladieMarieAvecPilierIFDObj instanceof Number) {
			cotisationCaisseMaladieMarieAvecPilierIFD = ((Number) cotisationCaisseMaladieMarieAvecPilierIFDObj).longValue();
		}
		if(cotisationCaisseMaladieMarieSansPilierIFDObj instanceof Number) {
			cotisationCaisseMaladieMarieSansPilierIFD = ((Number) cotisationCaisseMaladieMarieSansPilierIFDObj).longValue();
		}
		if(nombreAssuranceMaladieEnfantsIFDObj instanceof Number) {
			nombreAssuranceMaladieEnfantsIFD = ((Number) nombreAssuranceMaladieEnfantsIFDObj).doubleValue();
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
		// Only status 2 counts as married; any other value, including a missing one left at 0,
		// uses the unmarried premiums.
		if(etatCivil == 2L) {
			// Both amounts positive and the final else branch select the same married with-pillar
			// premium, so for a married household only two exactly-zero amounts lead to the
			// without-pillar premium.
			if(cotisationDeuxiemeEtTroisiemeHomme > 0 && cotisationDeuxiemeEtTroisiemeFemme > 0) {
				result = cotisationCaisseMaladieMarieAvecPilierIFD;
			} else if(cotisationDeuxiemeEtTroisiemeHomme == 0 && cotisationDeuxiemeEtTroisiemeFemme == 0) {
				result = cotisationCaisseMaladieMarieSansPilierIFD;
			} else {
				result = cotisationCaisseMaladieMarieAvecPilierIFD;
			}
		} else {
			// For anyone else, a positive sum of the two amounts is enough to select the
			// with-pillar premium.
			if(cotisationDeuxiemeEtTroisiemeHomme + cotisationDeuxiemeEtTroisiemeFemme > 0) {
				result = cotisationCaisseMaladieNonMarieAvecPilierIFD;
			} else {
				result = cotisationCaisseMaladieNonMarieSansPilierIFD;
			}
		}
		// The child count is a double and the long cast truncates the product toward zero; for
		// example a base of 2000 plus 1.5 children at 300 gives 2000 + 450 = 2450.
		final long result1 = result + (long) (nombreAssuranceMaladieEnfantsIFD * cotisationCaisseMaladieSupplementEnfantAChargePersonneSecourueIfd);
		stack.push(result1);
	}
}
