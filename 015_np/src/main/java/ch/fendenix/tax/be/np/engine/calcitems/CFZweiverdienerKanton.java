/*
 * Computes the cantonal two-earner deduction as a percentage of the couple's combined earned
 * income. It pops the maximum, a percentage, the joint-work flag, the married flag, each spouse's
 * deductions and the same twenty income and loss amounts as the federal variant, in the same
 * order. Income is summed per spouse without splitting. The percentage result is capped at the
 * maximum and, without joint work, also at the lower net income. Unmarried couples and the
 * remaining cases push 0.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Berechnet den Zweiverdienerabzug auf kantonaler Ebene aus den Einkommensdaten von Mann und Frau.
 * Hierbei waehlt die Methode den Abzug ausgehend von den Einkommen und der Tatsache, ob beide Ehepartner
 * im Betrieb arbeiten oder nicht.
 *
 */
public class CFZweiverdienerKanton implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long maxAbzug = (Long) stack.pop();
		// Any Number is accepted as the percentage, but a null or non-numeric value fails the
		// cast.
		double prozent = ((Number) stack.pop()).doubleValue();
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

		long erwerbseinkommenMann = unselbstaendigMann +
			selbstaendigMann +
			landwirtschaftMann +
			erwerbsausfallMann +
			personengesellschaftMann +
			baugesellschaftMann -
			verlustePersonengesellschaftMann -
			verlusteBaugesellschaftMann -
			verlusteSelbstaendigMann -
			verlusteLandwirtschaftMann;
		long erwerbseinkommenFrau = unselbstaendigFrau +
			selbstaendigFrau +
			landwirtschaftFrau +
			erwerbsausfallFrau +
			personengesellschaftFrau +
			baugesellschaftFrau -
			verlustePersonengesellschaftFrau -
			verlusteBaugesellschaftFrau -
			verlusteSelbstaendigFrau -
			verlusteLandwirtschaftFrau;

		// This case needs both incomes positive and no joint work. Example: incomes 60000 and
		// 40000, deductions 0 and 35000, 10 percent, maximum 9000. That gives 10000, capped at
		// 9000, then at the lower net income of 5000.
		if ((erwerbseinkommenMann > 0) && (erwerbseinkommenFrau > 0) && !mitarbeitImBetrieb) {
			long nettoeinkommenMann = erwerbseinkommenMann - abzuegeMann;
			long nettoeinkommenFrau = erwerbseinkommenFrau - abzuegeFrau;
			if (nettoeinkommenMann < 0) {
				nettoeinkommenMann = 0;
			}
			if (nettoeinkommenFrau < 0) {
				nettoeinkommenFrau = 0;
			}
			long tieferesErwerbsEinkommen = (nettoeinkommenMann < nettoeinkommenFrau) ? nettoeinkommenMann : nettoeinkommenFrau;
			double abzugKanton = (erwerbseinkommenMann + erwerbseinkommenFrau) * prozent / 100.0;
			if (abzugKanton > maxAbzug) {
				abzugKanton = maxAbzug;
			}
			if (abzugKanton > tieferesErwerbsEinkommen) {
				abzugKanton = tieferesErwerbsEinkommen;
			}
			// Math.round rounds halves up, so 1234.5 becomes 1235.
			stack.push(Math.round(abzugKanton));
		} else if (mitarbeitImBetrieb && ((erwerbseinkommenMann + erwerbseinkommenFrau) > 0)) {
			double abzugKanton = (erwerbseinkommenMann + erwerbseinkommenFrau) * prozent / 100.0;
			if (abzugKanton > maxAbzug) {
				abzugKanton = maxAbzug;
			}
			stack.push(Math.round(abzugKanton));
		} else {
			// This also covers the case without joint work where one spouse's income is 0 or
			// negative.
			stack.push(0L);
		}

	}

	private long getNumber(FastStack stack) {
		Object oResult = stack.pop();
		long result =
			!(oResult instanceof Number) ? 0L : ((Number) oResult).longValue();
		return result;
	}

	private boolean getBoolean(FastStack stack) {
		Object oResult = stack.pop();
		return !(oResult instanceof Boolean) ? false : ((Boolean) oResult).booleanValue();
	}

}
