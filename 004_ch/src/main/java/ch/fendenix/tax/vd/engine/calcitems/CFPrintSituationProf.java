/*
 * Pops four booleans (retired, student, self-employed, employed, in that pop order). It pushes the
 * translated labels of those that are set, joined with ", " in the fixed order employed,
 * self-employed, student, retired. When none is set, it pushes the translated no-activity label
 * instead.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.presentation.cd.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Returns a String containing the list of activities applying to the taxpayer
 */
public class CFPrintSituationProf implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		boolean isRetraite = StackUtil.getBoolean(stack);
		boolean isEtudiant = StackUtil.getBoolean(stack);
		boolean isIndependant = StackUtil.getBoolean(stack);
		boolean isSalarie = StackUtil.getBoolean(stack);

		List<String> tokens = new ArrayList<>(4);

		if (isSalarie) {
			tokens.add(Messages.translate("label.stammdaten.situationprof.salarie"));
		}

		if (isIndependant) {
			tokens.add(Messages.translate("label.stammdaten.situationprof.independant"));
		}

		if (isEtudiant) {
			tokens.add(Messages.translate("label.stammdaten.situationprof.etudiant"));
		}

		if (isRetraite) {
			tokens.add(Messages.translate("label.stammdaten.situationprof.retraite"));
		}

		// Example: with employed and retired set, the push is the employed label, a comma and
		// space, then the retired label. The order does not depend on the pop order.
		if (tokens.isEmpty()) {
			stack.push(Messages.translate("label.stammdaten.situationprof.sansactivite"));
		} else {
			stack.push(StringUtils.join(tokens, ", "));
		}
	}
}
