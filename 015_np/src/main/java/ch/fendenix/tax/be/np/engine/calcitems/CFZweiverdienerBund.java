/*
 * Computes the federal two-earner deduction for a married couple from values popped off the engine
 * stack. It pops the maximum and minimum deduction, then the joint-work flag, the married flag,
 * each spouse's deductions, and ten income and loss amounts for the wife followed by ten for the
 * husband, so the caller must push them in the reverse order. An unmarried couple gets 0.
 * Otherwise each spouse's relevant income is income minus losses, reduced by their own deductions
 * and floored at 0, and the lower of the two is turned into a deduction that is bounded by the
 * minimum and maximum.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Berechnet den Zweiverdienerabzug auf Bundesebene aus den Einkommensdaten von Mann und Frau. Hierbei
 * waehlt die Methode den Abzug ausgehend von den Einkommen und der Tatsache, ob beide Ehepartner im
 * Betrieb arbeiten oder nicht.
 *
 */
public class CFZweiverdienerBund implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Only these two limits are cast directly, so each must be a Long. Every other input falls
		// back to 0 or false when it is null or of another type.
		long maxAbzug = (Long) stack.pop();
		long minAbzug = (Long) stack.pop();

		boolean mitarbeitImBetrieb = getBoolean(stack);
		boolean verheiratet = getBoolean(stack);

		long abzuegeFrau = getNumber(stack);
		long abzuegeMann = getNumber(stack);

		long verlusteLandwirtschaftFrau = getNumber(stack);
		long verlusteSelbstaendigFrau = getNumber(stack);
		long verlusteBaugesellschaftFrau = getNumber(stack);
		long verlustePersonengesellschaftFrau = getNumber(stack);
		long baugesellschaftFrau = getNumber(stack);
		long personengesellschaftFrau = getNumber(stack);
		long erwerbsausfallFrau = getNumber(stack);
		long landwirtschaftFrau = getNumber(stack);
		long selbstaendigFrau = getNumber(stack);
		long unselbstaendigFrau = getNumber(stack);

		long verlusteLandwirtschaftMann = getNumber(stack);
		long verlusteSelbstaendigMann = getNumber(stack);
		long verlusteBaugesellschaftMann = getNumber(stack);
		long verlustePersonengesellschaftMann = getNumber(stack);
		long baugesellschaftMann = getNumber(stack);
		long personengesellschaftMann = getNumber(stack);
		long erwerbsausfallMann = getNumber(stack);
		long landwirtschaftMann = getNumber(stack);
		long selbstaendigMann = getNumber(stack);
		long unselbstaendigMann = getNumber(stack);

		if (!verheiratet) {
			stack.push(0L);
			return;
		}

		long relevantesEinkommenMann;
		long relevantesEinkommenFrau;

		// With joint work in the business, self-employed and farm income and losses are pooled and
		// split evenly. Integer division drops an odd unit, so 30001 + 0 gives each spouse 15000.
		if (mitarbeitImBetrieb) {
			// unselbständig + selbständig + landwirtschaft + BGes + PGes + Ersatzeinkommen - Verluste;
			// selbständige und landwirtschaftliche Einkünfte und Verluste werden je zur Hälfte aufgeteilt
			long halfOfSelbstaendig =  (selbstaendigMann + selbstaendigFrau) / 2;
			long halfOfLandwirtschaft = (landwirtschaftMann + landwirtschaftFrau) / 2;
			long halfOfVerlustSelbstaendig = (verlusteSelbstaendigMann + verlusteSelbstaendigFrau) / 2;
			long halfOfVerlustLandwirtschaft = (verlusteLandwirtschaftMann + verlusteLandwirtschaftFrau) / 2;

			relevantesEinkommenMann = unselbstaendigMann +
				(halfOfSelbstaendig) +
				(halfOfLandwirtschaft) +
				erwerbsausfallMann +
				personengesellschaftMann +
				baugesellschaftMann -
				verlustePersonengesellschaftMann -
				verlusteBaugesellschaftMann -
				(halfOfVerlustSelbstaendig) -
				(halfOfVerlustLandwirtschaft);
			relevantesEinkommenFrau = unselbstaendigFrau +
				(halfOfSelbstaendig) +
				(halfOfLandwirtschaft) +
				erwerbsausfallFrau +
				personengesellschaftFrau +
				baugesellschaftFrau -
				verlustePersonengesellschaftFrau -
				verlusteBaugesellschaftFrau -
				(halfOfVerlustSelbstaendig) -
				(halfOfVerlustLandwirtschaft);
		} else {
			// unselbständig + selbständig + landwirtschaft + BGes + PGes + Ersatzeinkommen - Verluste
			relevantesEinkommenMann = unselbstaendigMann +
				selbstaendigMann +
				landwirtschaftMann +
				erwerbsausfallMann +
				personengesellschaftMann +
				baugesellschaftMann -
				verlustePersonengesellschaftMann -
				verlusteBaugesellschaftMann -
				verlusteSelbstaendigMann -
				verlusteLandwirtschaftMann;
			relevantesEinkommenFrau = unselbstaendigFrau +
				selbstaendigFrau +
				landwirtschaftFrau +
				erwerbsausfallFrau +
				personengesellschaftFrau +
				baugesellschaftFrau -
				verlustePersonengesellschaftFrau -
				verlusteBaugesellschaftFrau -
				verlusteSelbstaendigFrau -
				verlusteLandwirtschaftFrau;
		}

		// Both relevant incomes must be positive before deductions are subtracted, otherwise the
		// result is 0.
		if ((relevantesEinkommenMann > 0) && (relevantesEinkommenFrau > 0)) {
			long nettoeinkommenMann = relevantesEinkommenMann - abzuegeMann;
			long nettoeinkommenFrau = relevantesEinkommenFrau - abzuegeFrau;
			if (nettoeinkommenMann < 0) {
				nettoeinkommenMann = 0;
			}
			if (nettoeinkommenFrau < 0) {
				nettoeinkommenFrau = 0;
			}
			long tieferesErwerbsEinkommen = (nettoeinkommenMann < nettoeinkommenFrau) ? nettoeinkommenMann : nettoeinkommenFrau;

			// With minimum 1000 and maximum 5000: a lower income of 800 gives 800; 1500 halves to
			// 750, which is raised to 1000; 6000 gives 3000; 12000 halves to 6000, which is capped
			// at 5000.
			if (tieferesErwerbsEinkommen <= minAbzug) {
				stack.push(tieferesErwerbsEinkommen);
			} else {
				if ((tieferesErwerbsEinkommen / 2) <= maxAbzug) {
					if ((tieferesErwerbsEinkommen / 2) < minAbzug) {
						stack.push(minAbzug);
					} else {
						stack.push(tieferesErwerbsEinkommen / 2);
					}
				} else {
					stack.push(maxAbzug);
				}
			}
		} else {
			stack.push(0L);
		}

	}

	/**
	 * Any Number is truncated by longValue, so 12.9 gives 12. Null and non-numbers give 0.
	 */
	private long getNumber(FastStack stack) {
		Object oResult = stack.pop();
		long result =
			!(oResult instanceof Number) ? 0L : ((Number) oResult).longValue();
		return result;
	}

	/**
	 * Only a real Boolean counts. A missing married flag reads as false and makes the result 0.
	 */
	private boolean getBoolean(FastStack stack) {
		Object oResult = stack.pop();
		return !(oResult instanceof Boolean) ? false : ((Boolean) oResult).booleanValue();
	}

}
