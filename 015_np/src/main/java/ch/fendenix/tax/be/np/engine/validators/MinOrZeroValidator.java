/*
 * Applies the inherited Min check to every value except a Long zero, which passes unchecked.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.validators.Min;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Arrays;

public class MinOrZeroValidator extends Min {

	public MinOrZeroValidator(boolean warning, String message,
						   CalcItem[] calcItems) {
		super(Arrays.asList(calcItems), false, false, warning,message,false);

	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		// Only a Long 0 matches here. An Integer 0 or 0.0 still goes through the Min check.
		if (Long.valueOf(0).equals(modelItemDTO.getValue())) {
			return modelItemDTO;
		}

		return super.validate(dataModel, dataModelKey, modelItemDTO);
	}

}
