/*
 * Copies the referenced field's value into this field whenever that value is non-null, and
 * otherwise keeps this field's own value.
 */
package ch.fendenix.tax.ju.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

public class SetDefaultWertValidator implements Validator {


    private final Reference ref;

    public SetDefaultWertValidator(Reference ref) {
        this.ref = ref;
    }

    @Override
    public void initializeReferences(@NonNull Map<String, LogicModelItem> logicModel, @NonNull LogicModelItem logicModelItem) throws InvalidModelException {
        // Registers this item on the reference, so a change there can re-run validate.
        ref.registerListenerOnReference(logicModel, logicModelItem, false);
    }

    @NonNull
    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, @NonNull String dataModelKey, @NonNull ModelItemDTO modelItemDTO) {
    	ModelItemDTO result = modelItemDTO;
        ModelItemDTO refDTO = dataModel.get(EngineUtil.mergeModelKey(ref.getName(), dataModelKey));
        // A missing or null reference keeps the current value, so this never clears the field. A
        // non-null reference value overwrites even a user-entered value on every run.
        if(refDTO != null && refDTO.getValue() != null){
        	result = result.clone(refDTO.getValue());
        }
        return result;
    }
}
