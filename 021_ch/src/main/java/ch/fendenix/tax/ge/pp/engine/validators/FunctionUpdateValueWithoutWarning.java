/*
 * Validator that replaces an incoming value with the value stored for a synchronized item.
 * initializeReferences must run before validate: it registers this item as a listener on
 * itemToSynchronize and stores the item in thisItem, whose name validate needs to find the
 * currently stored value. Both lookups use the same data-model key, so the value taken over
 * belongs to the same entry.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Takes over the value of the synchronized item when this item's value is unchanged or empty.
 */
public class FunctionUpdateValueWithoutWarning implements Validator {

	private Reference itemToSynchronize = null;
	private LogicModelItem thisItem = null;

	public FunctionUpdateValueWithoutWarning(Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;
	}

    @Override
    public void initializeReferences(
        @Nonnull Map logicModel,
        @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {

        itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
        this.thisItem = logicModelItem;
    }

	@Nonnull
	@Override
	public ModelItemDTO validate(
			@Nonnull LogicModelItem.ProtectedMap dataModel,
			@Nonnull String dataModelKey,
			@Nonnull ModelItemDTO modelItemDTO) {

		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
		Object vOld = miDTO == null ? null : miDTO.getValue();
			Object vNew = modelItemDTO.getValue();
			// Null-safe equality: two nulls count as equal, and a null old value never equals a
			// non-null new value.
			boolean equals = vOld == null ? vNew == null : vOld.equals(vNew);
			if(equals || modelItemDTO.getValue() == null) {
				miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));

				// When nothing is stored for the synchronized item, the incoming DTO is returned
				// unchanged.
				if (miDTO != null) {
					modelItemDTO = modelItemDTO.clone(miDTO.getValue());
				}
			}
		return modelItemDTO;
	}
}
