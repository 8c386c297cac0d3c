/*
 * Pops a construction year and pushes its coefficient from the COEFFICIENT_ANNEE_CONSTRUCTION
 * options, parsed from the option text. A non-Long year or a year with no row pushes 0.0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

public class CFCoefficientAnneeConstruction implements CalcItem {

	private final DataResource dataResource;

	public CFCoefficientAnneeConstruction(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap aModel, FastStack aStack, String aModelKey) {

		final Object anneeObj = aStack.pop();

		String annee = null;
		if (anneeObj instanceof Long) {
			long anneeLong = (long) anneeObj;

			// Le calculateur prend le coefficient de la premiere ligne si date de construction < 1930
			if (anneeLong < 1930) {
				// Example: a building from 1910 is looked up under the 1930 row.
				anneeLong = 1930;
			}

			annee = String.valueOf(anneeLong);
		}

		double coefficient = 0.0;
		if (annee != null) {
			Map<?, ?> optionMap = dataResource.get(ResourceEnum.COEFFICIENT_ANNEE_CONSTRUCTION.getCode(), null, null);

			// Rows are keyed by the year as a string, for example "1930".
			OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(annee));
			if (optionItemDTO != null) {
				// The text must parse as a double or a NumberFormatException is thrown.
				coefficient = Double.parseDouble((String) optionItemDTO.getText());
			}
		}

		aStack.push(coefficient);
	}
}
