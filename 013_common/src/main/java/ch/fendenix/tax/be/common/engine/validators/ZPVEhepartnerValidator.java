/*
 * Fills an empty value with 0 when the referenced "verheiratet" item, looked up in the data model,
 * holds Boolean true. initializeReferences rejects a null reference and registers this item with
 * the referenced one before validate reads that item.
 */
package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Setzt den Wert auf 0, wenn noch kein Wert vorhanden ist und die referenzierte Angabe "verheiratet" wahr ist.
 */
public class ZPVEhepartnerValidator implements Validator {

	private Reference verheiratet;

	public ZPVEhepartnerValidator(Reference verheiratet) {
		this.verheiratet = verheiratet;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel,
		@Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		if (verheiratet == null) {
			throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
		}
		verheiratet.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		// ein vorhandener Wert wird nicht ueberschrieben
		if (result.getValue() != null) {
			return result;
		}

		// The item is found under the key built by merging the reference's name with this item's
		// dataModelKey, so the lookup stays on the same key path as the value being validated.
		ModelItemDTO verheiratetDTO = dataModel.get(EngineUtil.mergeModelKey(verheiratet.getName(), dataModelKey));
		if (verheiratetDTO != null) {
			// Only a Boolean true sets the default; a missing item, a null, a false or a
			// non-Boolean value leaves the value null. Example: no value and a true flag give the
			// item returned by clone(0L), which holds 0.
			if (verheiratetDTO.getValue() instanceof Boolean && ((Boolean) verheiratetDTO.getValue())) {
				result = result.clone(0L);
			}
		}
		return result;
	}
}
