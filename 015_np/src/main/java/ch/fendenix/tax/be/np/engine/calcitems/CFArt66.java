/*
 * Computes the wealth-tax reduction. evaluate pops twenty-six operands without checking the stack
 * size. It derives a net asset yield from securities income, real-estate net income, imputed
 * interest on business assets capped by self-employment income, co-ownership income and debt
 * interest. The tax is then limited to a percentage of that yield, but not below a percentage of
 * wealth rounded down to thousands. The pushed double is the original tax minus the limited tax,
 * so 0 means no reduction.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Berechnet die Reduktion der Vermoegenssteuer
 */
public class CFArt66 implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// The three rates are applied as plain factors without dividing by 100, unlike the
		// whole-percent rates in the deduction items. They are cast directly to Number, so they
		// must be present.
		double prozentGV = ((Number) stack.pop()).doubleValue();
		double prozentMaxSteuer = ((Number) stack.pop()).doubleValue();
		double prozentMinSteuer = ((Number) stack.pop()).doubleValue();
		Object oVermSelbstaendig = stack.pop();
		Object oVermLandwirtschaft = stack.pop();
		Object oVermPersonengesellschaft = stack.pop();
		Object oVermBaugesellschaft = stack.pop();
		Object oEinkSelbstaendigMann = stack.pop();
		Object oEinkSelbstaendigFrau = stack.pop();
		Object oEinkLandwirtschaftMann = stack.pop();
		Object oEinkLandwirtschaftFrau = stack.pop();
		Object oEinkVerustueberschuesseMann = stack.pop();
		Object oEinkVerustueberschuesseFrau = stack.pop();
		Object oEinkPersonengesellschaftenMann = stack.pop();
		Object oEinkPersonengesellschaftenFrau = stack.pop();
		Object oEinkBaugesellschaftenMann = stack.pop();
		Object oEinkBaugesellschaftenFrau = stack.pop();

		Object oSchuldzinsen = stack.pop();
		Object oSteuerVermoegen = stack.pop();
		Object oNettoLiegenschaft = stack.pop();
		Object oWsTotal = stack.pop();
		Object oWsLotto = stack.pop();
		Object oEinkMiteigentumMann = stack.pop();
		Object oEinkMiteigentumFrau = stack.pop();

		Object oWsAbzuege = stack.pop();
		Object oVermoegen = stack.pop();

		// Check argument and provide default values
		long vermSelbstaendig = !(oVermSelbstaendig instanceof Number) ? 0L : ((Number) oVermSelbstaendig).longValue();
		long vermLandwirtschaft = !(oVermLandwirtschaft instanceof Number) ? 0L : ((Number) oVermLandwirtschaft).longValue();
		long vermPersonengesellschaften = !(oVermPersonengesellschaft instanceof Number) ? 0L : ((Number) oVermPersonengesellschaft).longValue();
		long vermBaugesellschaften = !(oVermBaugesellschaft instanceof Number) ? 0L : ((Number) oVermBaugesellschaft).longValue();
		long einkSelbstaendigMann = !(oEinkSelbstaendigMann instanceof Number) ? 0L : ((Number) oEinkSelbstaendigMann).longValue();
		long einkSelbstaendigFrau = !(oEinkSelbstaendigFrau instanceof Number) ? 0L : ((Number) oEinkSelbstaendigFrau).longValue();
		long einkLandwirtschaftMann = !(oEinkLandwirtschaftMann instanceof Number) ? 0L : ((Number) oEinkLandwirtschaftMann).longValue();
		long einkLandwirtschaftFrau = !(oEinkLandwirtschaftFrau instanceof Number) ? 0L : ((Number) oEinkLandwirtschaftFrau).longValue();
		long einkVerlustueberschuesseMann = !(oEinkVerustueberschuesseMann instanceof Number) ? 0L : ((Number) oEinkVerustueberschuesseMann).longValue();
		long einkVerlustueberschuesseFrau = !(oEinkVerustueberschuesseFrau instanceof Number) ? 0L : ((Number) oEinkVerustueberschuesseFrau).longValue();
		long einkPersonengesellschaftMann = !(oEinkPersonengesellschaftenMann instanceof Number) ? 0L : ((Number) oEinkPersonengesellschaftenMann).longValue();
		long einkPersonengesellschaftFrau = !(oEinkPersonengesellschaftenFrau instanceof Number) ? 0L : ((Number) oEinkPersonengesellschaftenFrau).longValue();
		long einkBaugesellschaftMann = !(oEinkBaugesellschaftenMann instanceof Number) ? 0L : ((Number) oEinkBaugesellschaftenMann).longValue();
		long einkBaugesellschaftFrau = !(oEinkBaugesellschaftenFrau instanceof Number) ? 0L : ((Number) oEinkBaugesellschaftenFrau).longValue();

		long schuldzinsen = !(oSchuldzinsen instanceof Number) ? 0L : ((Number) oSchuldzinsen).longValue();
		double steuer = !(oSteuerVermoegen instanceof Number) ? 0.0 : ((Number) oSteuerVermoegen).doubleValue();
		long nettoLiegenschaft = !(oNettoLiegenschaft instanceof Number) ? 0L : ((Number) oNettoLiegenschaft).longValue();
		long wsTotal = !(oWsTotal instanceof Number) ? 0L : ((Number) oWsTotal).longValue();
		long wsLotto = !(oWsLotto instanceof Number) ? 0L : ((Number) oWsLotto).longValue();
		long einkMiteigentumMann = !(oEinkMiteigentumMann instanceof Number) ? 0L : ((Number) oEinkMiteigentumMann).longValue();
		long einkMiteigentumFrau = !(oEinkMiteigentumFrau instanceof Number) ? 0L : ((Number) oEinkMiteigentumFrau).longValue();
		long lWsAbzuege = !(oWsAbzuege instanceof Number) ? 0L : ((Number) oWsAbzuege).longValue();
		long vermoegen = !(oVermoegen instanceof Number) ? 0L : ((Number) oVermoegen).longValue();

		long zinsenTemp = vermSelbstaendig + vermLandwirtschaft + vermPersonengesellschaften + vermBaugesellschaften;
		double zinsenGeschaeftsVermoegen = 0.0;
		// Negative total business assets yield no imputed interest at all, rather than a negative
		// amount.
		if (zinsenTemp >= 0) {
			zinsenGeschaeftsVermoegen = zinsenTemp * prozentGV;
		}
		// Self-employment, farm, partnership and construction-company income of both spouses,
		// minus loss surpluses, floored at 0.
		long totalSEink = einkSelbstaendigMann + einkSelbstaendigFrau + einkLandwirtschaftMann + einkLandwirtschaftFrau
				+ einkPersonengesellschaftMann + einkPersonengesellschaftFrau + einkBaugesellschaftMann + einkBaugesellschaftFrau
				- einkVerlustueberschuesseMann - einkVerlustueberschuesseFrau;
		if (totalSEink < 0) {
			totalSEink = 0;
		}
		// Lottery winnings are removed from the securities income before its deductions are
		// subtracted.
		long lWsErtraege = wsTotal - wsLotto;
		long einkBeweglVerm = lWsErtraege - lWsAbzuege;

		double nettoVermoegensertrag = 0.0;
		// Only the smaller of imputed interest and self-employment income enters the yield; for
		// example, interest 12000 against income 8000 uses 8000.
		if (zinsenGeschaeftsVermoegen <= totalSEink) {
			nettoVermoegensertrag = einkBeweglVerm + nettoLiegenschaft + zinsenGeschaeftsVermoegen - schuldzinsen
					+ einkMiteigentumMann + einkMiteigentumFrau;
		} else {
			nettoVermoegensertrag = einkBeweglVerm + nettoLiegenschaft + totalSEink - schuldzinsen + einkMiteigentumMann
					+ einkMiteigentumFrau;
		}

		if (nettoVermoegensertrag < 0.0) {
			nettoVermoegensertrag = 0.0;
		}
		double tmpSteuer = steuer;
		double maxSteuerVermoegen = nettoVermoegensertrag * prozentMaxSteuer;
		// Long division rounds wealth down to full thousands, so 123456 becomes 123000.
		long stuerbarGerundet = (vermoegen / 1000) * 1000;
		double minSteuerVermoegen = (stuerbarGerundet * prozentMinSteuer);
		// The tax is lowered only when it exceeds the maximum. The minimum can then raise it
		// again, but never above the original tax. With tax 5000, max 3000 and min 3500, the
		// limited tax is 3500 and the reduction 1500; with min 6000 it is clipped back to 5000 and
		// the reduction is 0.
		if (tmpSteuer > maxSteuerVermoegen) {
			tmpSteuer = maxSteuerVermoegen;
			if (tmpSteuer < minSteuerVermoegen) {
				tmpSteuer = minSteuerVermoegen;
				if (tmpSteuer > steuer) {
					tmpSteuer = steuer;
				}
			}
		}
		double result = steuer - tmpSteuer;

		stack.push(result);
	}

}
