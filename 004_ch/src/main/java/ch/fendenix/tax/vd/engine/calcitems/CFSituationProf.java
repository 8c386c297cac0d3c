/*
 * Encodes five professional-situation flags as a fixed-order string of 0 and 1 characters and
 * pushes it. A flag counts only when its popped value is a Boolean true.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Returns a string being an automatic combination of boolean affected to the items in the situation section/tab
 */
public class CFSituationProf implements CalcItem {

	public CFSituationProf() {
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Values are popped in reverse of the output order, so the caller pushes salarie first and
		// retraite last.
		Object checkRetraite = stack.pop();
		Object checkSansActivite = stack.pop();
		Object checkEtudiant = stack.pop();
		Object checkIndependant = stack.pop();
		Object checkSalarie = stack.pop();

		String salarie = "0";
		String independant = "0";
		String sansActivite = "0";
		String etudiant = "0";
		String retraite = "0";


		if (checkSalarie instanceof Boolean && (Boolean) checkSalarie == true) {
			salarie = "1";
		}
		if (checkIndependant instanceof Boolean && (Boolean) checkIndependant == true) {
			independant = "1";
		}
		if (checkSansActivite instanceof Boolean && (Boolean) checkSansActivite == true) {
			sansActivite = "1";
		}
		if (checkEtudiant instanceof Boolean && (Boolean) checkEtudiant == true) {
			etudiant = "1";
		}
		if (checkRetraite instanceof Boolean && (Boolean) checkRetraite == true) {
			retraite = "1";
		}

		// The order is salarie, independant, sansActivite, etudiant, retraite: with salarie and
		// retraite set the result is "10001", and with nothing set it is "00000".
		stack.push(salarie + independant + sansActivite + etudiant + retraite);
	}
}
