/*
 * Pushes a flat deduction of 2700 for an unmarried person keeping an independent household with a
 * positive parental-scale count. It applies only when there is some income, a positive di120 or
 * any annuity; otherwise it pushes 0.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class CFDeduction610PersSeuleActiviteProfEnfantICC implements CalcItem {
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey){
		// The values are taken in this order, marie first, so marie must be the last value the
		// caller pushes.
		boolean marie = StackUtil.getBoolean(stack);
		boolean menageIndependant = StackUtil.getBoolean(stack);
		long nombreBaremeParental = StackUtil.getLong(stack);
		long revenuPrincipaleAccessoireIndependantAgricoleHomme = StackUtil.getLong(stack);
		long revenuPrincipaleAccessoireIndependantAgricoleFemme = StackUtil.getLong(stack);
		long rentesAPGHomme = StackUtil.getLong(stack);
		long rentesAPFemme = StackUtil.getLong(stack);
		long rentesIndemnitesHomme = StackUtil.getLong(stack);
		long rentesIndemnitesFemme = StackUtil.getLong(stack);
		long di120 = StackUtil.getLong(stack);
		long forfait = 0L;
		long nombreRentes = rentesAPGHomme + rentesAPFemme + rentesIndemnitesHomme + rentesIndemnitesFemme;
		if (!(marie) && menageIndependant) {
			if (nombreBaremeParental > 0) {
				// The three conditions are tried in turn but all give the same amount, so any one
				// of them is enough.
				if (revenuPrincipaleAccessoireIndependantAgricoleHomme + revenuPrincipaleAccessoireIndependantAgricoleFemme > 0) {
					forfait = 2700L;
				} else if (di120 > 0) {
					forfait = 2700L;
				} else if (nombreRentes > 0) {
					forfait = 2700L;
				}
			}
		}
		stack.push(forfait);
	}
}
