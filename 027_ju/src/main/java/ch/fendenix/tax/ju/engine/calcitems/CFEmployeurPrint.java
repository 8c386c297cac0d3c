/*
 * Pops a school name, an employer name and a child's training type, and pushes the name to print
 * for that type, or null.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.JuModelConstants;

public class CFEmployeurPrint implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		String ecole = StackUtil.getString(stack);
		String employeur = StackUtil.getString(stack);
		// The value is popped last, so it must be pushed before the two names.
		JuModelConstants.FormationEnfant formationEnfant = JuModelConstants.FormationEnfant.get(stack.pop());
		stack.push(this.evaluate(formationEnfant, employeur, ecole));
	}


	private String evaluate(JuModelConstants.FormationEnfant formationEnfant, String employeur, String ecole) {
		// A value that FormationEnfant.get does not map to a member pushes null.
		if (formationEnfant == null) {
			return null;
		}

		switch (formationEnfant) {
		case ECOLIER:
			return null;
		case APPRENTI:
			return employeur;
		case ETUDIANT:
			return ecole;
		case AUTRE:
			// Prefers the employer and falls back to the school when it is null.
			return (employeur != null) ? employeur : ecole;
		case AUCUN:
			return null;
		}
		// Reached only for an enum member with no case in the switch.
		throw new AssertionError("Unknown enum member: " + formationEnfant);
	}



}
