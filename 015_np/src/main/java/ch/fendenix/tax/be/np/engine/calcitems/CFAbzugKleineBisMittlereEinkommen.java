/*
 * Computes a deduction for small to middle incomes. evaluate pops thirteen operands and builds a
 * relevant income from income plus a percentage of wealth. It starts from a base amount chosen by
 * civil status plus a per-child amount, then reduces it stepwise once the relevant income exceeds
 * the status-dependent maximum. The result is pushed as a long; a missing civil status or a
 * non-positive relevant income yields 0.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Berechnet den Abzug für kleine bis mittlere Einkommen.
 */
public class CFAbzugKleineBisMittlereEinkommen implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		if (stack.size() < 13) {
			throw new IllegalArgumentException("CFAbzugKleineBisMittlereEinkommen needs 13 elements on the stack.");
		}

		// The rate parameters are cast straight to Long and must be non-null Longs; only child
		// count, wealth and income fall back to 0.
		long mehrEinkommensKuerzungVerheiratet = (Long) stack.pop();
		long mehrEinkommensKuerzungAlleinstehend = (Long) stack.pop();
		long mehrEinkommensSchritt = (Long) stack.pop();
		long abzugProKind = (Long) stack.pop();
		Object oAnzahlKinderabzug = stack.pop();
		long abzugVerheiratet = (Long) stack.pop();
		long abzugAlleinstehend = (Long) stack.pop();
		long maxVerheiratet = (Long) stack.pop();
		long maxAlleinstehend = (Long) stack.pop();
		long prozentVermoegen = (Long) stack.pop();
		Object oVermoegen = stack.pop();
		Object oEinkommen = stack.pop();
		Boolean verheiratet = (Boolean) stack.pop();

		if (verheiratet == null) {
			// ohne Zivilstand kein Abzug
			stack.push(0L);
			return;
		}
		double anzahlKinderabzug = !(oAnzahlKinderabzug instanceof Number) ? 0 : ((Number) oAnzahlKinderabzug).doubleValue();
		long vermoegen = !(oVermoegen instanceof Number) ? 0 : ((Number) oVermoegen).longValue();
		long einkommen = !(oEinkommen instanceof Number) ? 0 : ((Number) oEinkommen).longValue();

		// Abzug
		long abzug = 0;
		// relevantes Einkommen
		long einkommenRelevant = 0;

		if (vermoegen > 0) {
			// This is integer arithmetic: wealth 150000 at 10 percent adds 15000, and any fraction
			// is cut off.
			einkommenRelevant = einkommen + (vermoegen * prozentVermoegen) / 100;
		} else {
			einkommenRelevant = einkommen;
		}

		if (einkommenRelevant <= 0) {
			stack.push(0L);
			return;
		}

		long maxBetrag = 0;
		long mehrEinkommenskuerzung = 0;
		if (!verheiratet) {
			maxBetrag = maxAlleinstehend;
			abzug += abzugAlleinstehend;
			mehrEinkommenskuerzung = mehrEinkommensKuerzungAlleinstehend;
		} else {
			maxBetrag = maxVerheiratet;
			abzug += abzugVerheiratet;
			mehrEinkommenskuerzung = mehrEinkommensKuerzungVerheiratet;
		}
		// The child count may be fractional. The compound assignment narrows the double sum back
		// to long, so 0.5 × 2501 adds 1250, not 1250.5.
		abzug += (anzahlKinderabzug * abzugProKind);

		long faktor = 0;
		if (einkommenRelevant > maxBetrag) {
			// Kuerzung pro angefangenem Einkommensschritt ueber dem Maximalbetrag
			faktor = ((einkommenRelevant - maxBetrag) / mehrEinkommensSchritt) + 1;
			long kuerzung = faktor * mehrEinkommenskuerzung;
			abzug -= kuerzung;
			// The reduction can exceed the deduction, so the result is floored at 0.
			if (abzug < 0) {
				abzug = 0;
			}
		}
		stack.push(abzug);
	}

}
