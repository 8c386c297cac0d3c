/*
 * Computes a two-earner deduction for the IFD and pushes it as a long. Up to the limit the lower
 * income is taken whole; above it, half of the lower income is used, bounded below by the limit
 * and above by the maximum. The result is never below zero.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDeductionDoubleGainsIFD implements CalcItem {
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey){
		Object maxAbzugObj = stack.pop();
		Object limiteObj = stack.pop();
		Object einkommenFrauObj = stack.pop();
		Object einkommenMannObj = stack.pop();
		Object mitarbeitObj = stack.pop();
		long maxAbzug = 0L;
		long limite = 0L;
		long einkommenFrau = 0L;
		long einkommenMann = 0L;
		boolean mitarbeit = false;
		if(maxAbzugObj instanceof Number) {
			maxAbzug = ((Number) maxAbzugObj).longValue();
		}
		if(limiteObj instanceof Number) {
			limite = ((Number) limiteObj).longValue();
		}
		if(einkommenFrauObj instanceof Number) {
			einkommenFrau = ((Number) einkommenFrauObj).longValue();
		}
		if(einkommenMannObj instanceof Number) {
			einkommenMann = ((Number) einkommenMannObj).longValue();
		}
		if(mitarbeitObj instanceof Boolean) {
			mitarbeit = (Boolean) mitarbeitObj;
		}
		long result = 0L;
		// && binds tighter than ||, so the collaboration flag alone is enough even when one income
		// is zero, and the lower income is then 0.
		if(mitarbeit || einkommenMann > 0 && einkommenFrau > 0) {
			long kleineresEinkommen;
			if (einkommenMann > einkommenFrau) {
				kleineresEinkommen = einkommenFrau;
			} else {
				kleineresEinkommen = einkommenMann;
			}
			if (kleineresEinkommen <= limite) {
				result = kleineresEinkommen;
			} else {
				// Integer division truncates. Example: a limit of 8000, a maximum of 13000 and a
				// lower income of 30000 give a half of 15000, then max 15000, then min 13000.
				kleineresEinkommen = kleineresEinkommen / 2;
				result = Math.max(limite, kleineresEinkommen);
				result = Math.min(result, maxAbzug);
			}
		}
		if(result < 0) {
			result = 0L;
		}
		stack.push(result);
	}

}
