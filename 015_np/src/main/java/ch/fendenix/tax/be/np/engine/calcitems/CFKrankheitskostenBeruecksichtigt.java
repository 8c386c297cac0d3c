/*
 * Works out how much of the illness costs can be counted. It subtracts care-home costs, costs for
 * helpless persons and a deductible, which is a percentage of the income total, and never lets the
 * result go below zero. A missing marital status or a non-positive income total yields 0.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFKrankheitskostenBeruecksichtigt implements CalcItem  {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Arguments come off in reverse order, so the income percentage is first and the illness
		// costs last.
		long prozentEinkommen = (long) stack.pop();
		Object oTotalC = stack.pop();
		Boolean verheiratet = (Boolean) stack.pop();
		long satzKanton = (long) stack.pop();
		long satzGemeinde = (long) stack.pop();
		Object oPflegeheim = stack.pop();
		Object oHilflose = stack.pop();
		Object oKrankheitskosten = stack.pop();

		if (verheiratet == null) {
			stack.push(0L);
			return;
		}

		long krankheitskosten = oKrankheitskosten instanceof Number ? ((Number) oKrankheitskosten).longValue() : 0L;
		long hilflose = oHilflose instanceof Number ? ((Number) oHilflose).longValue() : 0L;
		long pflegeheim = oPflegeheim instanceof Number ? ((Number) oPflegeheim).longValue() : 0L;
		long totalC = oTotalC instanceof Number ? ((Number) oTotalC).longValue() : 0L;

		// With no positive income total there is no base for the deductible, so 0 is pushed.
		if (totalC <= 0) {
			stack.push(0L);
			return;
		}

		long result = 0L;
		// Example: an income total of 50000 at 5 percent gives a deductible of 2500. Illness costs
		// of 4000, minus 500 care home, minus 0 helpless-person costs, minus 2500 give 1000.
		long selbstbetragEinkommen = (totalC * prozentEinkommen) / 100;
		if (selbstbetragEinkommen < 0) {
			selbstbetragEinkommen = 0;
		}
		result = krankheitskosten - pflegeheim - hilflose - selbstbetragEinkommen;
		if (result < 0) {
			result = 0;
		}
		stack.push(result);
		return;
	}
}
