/*
 * Requires the value to be greater than or equal to the given calc items, using the
 * GenericCompareValidator comparison, except that zero always passes.
 */
package ch.fendenix.tax.ju.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.CompareUtil;
import ch.fendenix.tax.common.engine.validators.GenericCompareValidator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Arrays;

import org.checkerframework.checker.nullness.qual.NonNull;

public class MinOrZeroValidator extends GenericCompareValidator {


	public MinOrZeroValidator(boolean warning, String message, CalcItem[] calcItems) {
		super(CompareUtil.Operator.GREATER_OR_EQUAL, Arrays.asList(calcItems), false, warning, message);
	}

	@Override
	@NonNull
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, @NonNull String dataModelKey, @NonNull ModelItemDTO modelItemDTO) {
		//der Wert 0 ist immer erlaubt, sonst wird verglichen
		String valueAsString = String.valueOf(modelItemDTO.getValue());
		// Zero is detected by its text. Integer or Long 0 gives "0", but 0.0 or a BigDecimal
		// "0.00" does not match and is compared normally.
		if ("0".equals(valueAsString)) {
			return modelItemDTO;
		} else {
			return super.validate(dataModel, dataModelKey, modelItemDTO);
		}

	}
}
