package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Validator der null als 0 betrachten soll
 */
public class NullAs0Validator implements Validator {

	/**
	 * Returns the given value, with null replaced by 0
	 */
	@Override
	public ModelItemDTO validate(
		@Nonnull LogicModelItem.ProtectedMap dataModel,
		@Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO; 
		// null soll als 0 betrachtet werden
		if (result.getValue() == null) {
			// Only null is replaced. Any other value, including a non-numeric one, passes through.
			// The passed DTO is not modified; a clone is returned.
			result = result.clone(Long.valueOf(0L));
		}
		return result;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem)
		throws InvalidModelException {
		// nothing to do here
	}
}
