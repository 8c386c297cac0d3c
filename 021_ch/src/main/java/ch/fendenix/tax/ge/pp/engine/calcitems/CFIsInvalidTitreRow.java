/*
 * Pops a group number off the stack and scans the Titres.Divers.DiversTable rows for one with that
 * GroupNo whose TypeEReleve flag is true. It pushes true when no such row exists and false when
 * one does.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

public class CFIsInvalidTitreRow implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		Long groupNo = StackUtil.getLong(stack);
		@Nullable
		Set<String> indexes = DataModelUtil.getValue(dataModel, Set.class, "Titres.Divers.DiversTable");
		boolean isInvalidRow = false;
		// A missing table leaves the flag false, so true is pushed.
		if (indexes != null) {
			for (String index : indexes) {
				String groupNoDmk = "Titres.Divers.DiversTable." + index + ".GroupNo";
				String typeErfDmk = "Titres.Divers.DiversTable." + index + ".TypeEReleve";
				boolean isSameGroupNo = groupNo.equals(DataModelUtil.getValue(dataModel, Long.class, groupNoDmk));
				Boolean isMasterRow = DataModelUtil.getValue(dataModel, Boolean.class, typeErfDmk);
				// A null TypeEReleve counts as unset, and the first matching row ends the scan.
				if (isSameGroupNo && isMasterRow != null && isMasterRow) {
					isInvalidRow = true;
					break;
				}
			}
		}
		// Pushes the negation, so for group 3 with a flagged row of group 3, false is pushed.
		stack.push(!isInvalidRow);
	}

}
