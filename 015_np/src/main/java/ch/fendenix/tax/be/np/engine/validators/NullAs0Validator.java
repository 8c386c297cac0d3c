/*
 * Replaces a null value with Long 0 and returns every other value unchanged. It reads no other
 * items, so initializeReferences does nothing.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Converts null-values to 0 Long.
 */

public class NullAs0Validator implements Validator {

    @Override
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
    }

    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

        ModelItemDTO result = modelItemDTO;

        if (result.getValue() == null) {
            // Long 0 is what comparisons such as Long.valueOf(0).equals(...) in MinOrZeroValidator
            // match.
            result = result.clone(Long.valueOf(0));
        }

        return result;
    }
}
