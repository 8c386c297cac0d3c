package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Berechnet den für BE relevanten Abzug unter den Versicherungsprämien. Basierend auf der
 * Versichertenprämie ermittelt die Funktion, ob ein Abzug dieser Prämien anwendbar ist oder ob einer
 * der vielen Ansätze für den Versicherungsabzug herangezogen werden muss.
 *
 */
public class CFVersicherungspraemienKanton implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// start
		// | Steuerpflichtiger in Säule 2 oder 3 ?
		// | yes
		// | | verheiratet?
		// | | yes
		// | | ergebnis = versicherungsvor_verheiratet + Anzahl Kinder * Abzug
		// | | end
		// | | no
		// | | ergebnis = versicherungsvor_unverheiratet + Anzahl Kinder * Abzug
		// | | end
		// | no
		// | ermittle das Maximum le_max
		// | ermittle das Minimum le_min
		// | | verheiratet ?
		// | | yes
		// | | le_max = versicherungsnach_verheiratet + Anzahl Kinder * Abzug
		// | | le_min = versicherungsvor_verheiratet + Anzahl Kinder * Abzug
		// | | end
		// | | no
		// | | le_max = versicherungsnach_unverheiratet + Anzahl Kinder * Abzug
		// | | le_min = versicherungsvor_unverheiratet + Anzahl Kinder * Abzug
		// | | end
		// |
		// | ergebnis = le_tatsaechlich
		// | ergebnis > le_max ?
		// | yes
		// | | ergebnis = le_max
		// | end
		// | ergebnis < le_min ?
		// | yes
		// | | ergebnis = le_min
		// | end
		// |end
		long abzugJeKind = (Long) stack.pop();
		// Operands are popped in reverse of their push order, so the caller must push the premium
		// first and the child deduction last; reordering any pop shifts every later value.
		Object oAnzahlKinderabzug = stack.pop();
		// The six fixed amounts are unboxed directly and must be non-null Longs, otherwise a
		// NullPointerException or ClassCastException ends the evaluation.
		long mitPensionskasseAlleinstehend = (Long) stack.pop();
		long mitPensionskasseVerheiratet = (Long) stack.pop();
		long ohnePensionskasseAlleinstehend = (Long) stack.pop();
		long ohnePensionskasseVerheiratet = (Long) stack.pop();
		Boolean verheiratet = (Boolean) stack.pop();
		Object oSaeuleZweiVorhandenMann = stack.pop();
		Object oSaeuleDreiVorhandenMann = stack.pop();
		Object oSaeuleZweiVorhandenFrau = stack.pop(); // kann null sein / nicht verheiratet
		Object oSaeuleDreiVorhandenFrau = stack.pop(); // kann null sein / nicht verheiratet
		Object oPraemienZinsen = stack.pop(); // Default: 0L

		// A null marital status pushes 0 and stops, but only after all eleven operands are popped,
		// so the stack stays balanced.
		if (verheiratet == null) {
			stack.push(0L);
			return; // Keine Daten vorhanden, nichts rechnen
		}

		// Standardbehandlung fuer alle
		double anzahlKinderabzug =
			!(oAnzahlKinderabzug instanceof Number) ? 0.0 : ((Number) oAnzahlKinderabzug).doubleValue();
		// Any pillar flag that is absent or not a Boolean counts as false, which makes a missing
		// spouse count as having no second or third pillar.
		boolean saeuleZweiVorhandenMann =
			!(oSaeuleZweiVorhandenMann instanceof Boolean) ? false : ((Boolean) oSaeuleZweiVorhandenMann).booleanValue();
		boolean saeuleDreiVorhandenMann =
			!(oSaeuleDreiVorhandenMann instanceof Boolean) ? false : ((Boolean) oSaeuleDreiVorhandenMann).booleanValue();
		boolean saeuleZweiVorhandenFrau =
			!(oSaeuleZweiVorhandenFrau instanceof Boolean) ? false : ((Boolean) oSaeuleZweiVorhandenFrau).booleanValue();
		boolean saeuleDreiVorhandenFrau =
			!(oSaeuleDreiVorhandenFrau instanceof Boolean) ? false : ((Boolean) oSaeuleDreiVorhandenFrau).booleanValue();
		long praemienZinsen =
			!(oPraemienZinsen instanceof Number) ? 0L : ((Number) oPraemienZinsen).longValue();
		boolean saeule2oder3 =
			(saeuleZweiVorhandenMann || saeuleDreiVorhandenMann || saeuleZweiVorhandenFrau || saeuleDreiVorhandenFrau);

		long beruecksichtigt = 0L;

		// The naming is inverted against the flow diagram above: the "ohnePensionskasse" amount is
		// the upper bound and the "mitPensionskasse" amount is the lower bound.
		if (!saeule2oder3) {
			long maxWert = 0L;
			long minWert = 0L;
			if (verheiratet) {
				maxWert = ohnePensionskasseVerheiratet;
				minWert = mitPensionskasseVerheiratet;
			} else {
				maxWert = ohnePensionskasseAlleinstehend;
				minWert = mitPensionskasseAlleinstehend;
			}
			// Child counts may be fractional, so the sum is computed as a double and then rounded;
			// for example 2400 + 1.5 * 700 = 3450.
			maxWert = Math.round(maxWert + anzahlKinderabzug * abzugJeKind);
			minWert = Math.round(minWert + anzahlKinderabzug * abzugJeKind);

			beruecksichtigt = praemienZinsen;
			// The upper cap is applied before the floor, so if min exceeds max the floor wins.
			if (beruecksichtigt > maxWert) {
				beruecksichtigt = maxWert;
			}
			if (beruecksichtigt < minWert) {
				beruecksichtigt = minWert;
			}
		} else {
			// When any pillar is present, the actual premium is ignored and the flat lower amount
			// plus children is used.
			if (verheiratet) {
				beruecksichtigt = mitPensionskasseVerheiratet;
			} else {
				beruecksichtigt = mitPensionskasseAlleinstehend;
			}
			beruecksichtigt = Math.round(beruecksichtigt + anzahlKinderabzug * abzugJeKind);
		}
		stack.push(beruecksichtigt);
	}
}
