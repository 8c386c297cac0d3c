/*
 * Computes a deduction for a couple and pushes the larger of two candidates. One is for both
 * partners earning and is capped by the lower income; the other is for collaboration and is capped
 * by the combined income. Each candidate is also capped by the maximum and floored at zero.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDeductionDoubleGains implements CalcItem {
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey){
		Object montantMaxObj = stack.pop();
		Object revenuFemmeObj = stack.pop();
		Object revenuHommeObj = stack.pop();
		Object collaborationObj = stack.pop();
		long montantMax = 0L;
		long revenuFemme = 0L;
		long revenuHomme = 0L;
		boolean collaboration = false;
		if(montantMaxObj instanceof Number) {
			montantMax = ((Number) montantMaxObj).longValue();
		}
		if(revenuFemmeObj instanceof Number) {
			revenuFemme = ((Number) revenuFemmeObj).longValue();
		}
		if(revenuHommeObj instanceof Number) {
			revenuHomme = ((Number) revenuHommeObj).longValue();
		}
		if(collaborationObj instanceof Boolean) {
			collaboration = (Boolean) collaborationObj;
		}
		long resultDoubleActivite = 0L;
		
		long resultCollaboration = 0L;
		// Example: incomes of 50000 and 20000 with a maximum of 8000 give min(8000, 20000) = 8000;
		// with incomes of 50000 and 5000 the result is 5000.
		if(revenuHomme > 0 && revenuFemme > 0) {
			long revenuLePlusBas;
			if (revenuHomme > revenuFemme) {
				revenuLePlusBas = revenuFemme;
			} else {
				revenuLePlusBas = revenuHomme;
			}
			resultDoubleActivite = montantMax;
			if (resultDoubleActivite > revenuLePlusBas) {
				resultDoubleActivite = revenuLePlusBas;
			}
			if (resultDoubleActivite < 0) {
				resultDoubleActivite = 0L;
			}
		}
		// This candidate applies even when one income is zero, as long as the collaboration flag
		// is a Boolean true.
		if(collaboration) {
			resultCollaboration = montantMax;
			if (resultCollaboration > revenuHomme + revenuFemme) {
				resultCollaboration = revenuHomme + revenuFemme;
			}
			if (resultCollaboration < 0) {
				resultCollaboration = 0L;
			}
		}
		final long result;
		if (resultCollaboration > resultDoubleActivite) {
			result = resultCollaboration;
		} else {
			result = resultDoubleActivite;
		}
		stack.push(result);
	}
}
