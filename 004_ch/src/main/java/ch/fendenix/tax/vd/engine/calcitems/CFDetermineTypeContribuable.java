/*
 * Sorts the taxpayer into one of four type codes from marital status, number of children and an
 * independent-household flag, and pushes the code. The values are popped in the order household
 * flag, children, marital status; a value of the wrong type counts as false or 0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Determine le type de contribuable
 */
public class CFDetermineTypeContribuable implements CalcItem {

	protected static final int ETAT_CIVIL_CELIBATAIRE = 1;
	protected static final int ETAT_CIVIL_MARIE = 2;
	@SuppressWarnings("unused")
	protected static final int ETAT_CIVIL_SEPARE = 3;
	@SuppressWarnings("unused")
	protected static final int ETAT_CIVIL_DIVORCE = 5;

	protected static final int TYPE_CELIBATAIRE = 1;
	protected static final int TYPE_MARIE_PARTENARIAT = 2;
	protected static final int TYPE_MONOPARENTAL = 3;
	protected static final int TYPE_CONCUBIN = 4;

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object menageIndependantObj = stack.pop();
		Object nombreEnfantsObj = stack.pop();
		Object etatCivilObj = stack.pop();
		boolean menageIndependant = false;
		int nombreEnfants = 0;
		int etatCivil = 0;
		int result = 0;

		if (menageIndependantObj instanceof Boolean) {
			menageIndependant = ((Boolean) menageIndependantObj);
		}
		if (nombreEnfantsObj instanceof Number) {
			nombreEnfants = ((Number) nombreEnfantsObj).intValue();
		}
		if (etatCivilObj instanceof Number) {
			etatCivil = ((Number) etatCivilObj).intValue();
		}

		// Marital status alone decides type 2. Otherwise no children gives 1, children with an
		// independent household give 3, and children without one give 4. Codes 2 to 4 select the
		// married table in the federal tax item.
		if (etatCivil == ETAT_CIVIL_MARIE) {
			result = TYPE_MARIE_PARTENARIAT;
		} else if (nombreEnfants == 0) {
			result = TYPE_CELIBATAIRE;
		} else if (menageIndependant) {
			result = TYPE_MONOPARENTAL;
		} else {
			result = TYPE_CONCUBIN;
		}
		stack.push(result);
	}
}
