/*
 * A model item that must stay empty. At reference setup it adds a validator that flags any
 * non-empty value as an error. Its default is the empty string, and it always reports an initial
 * green state and never an important state.
 */
package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * implement a Command Item.
 *
 */
public class CommandItem extends LogicModelItem {

	public CommandItem(String name) {
		super(name, null, null, false, "false", false);
	}

	protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		// The validator is registered before the superclass initialization runs.
		addValidator(new CommandItemValidator());
		super.additionalInitializeReferences(logicModel);
	}

	/**
	 * Command Items cannot be in an important state, so this returns true.
	 */
	protected boolean hasAnInitialGreenState() {
		return true;
	}

	protected boolean isImportantState() {
		return false;
	}

	protected ModelItemDTO getDefaultValue(ProtectedMap dataModel, String dataModelKey) {
		return new ModelItemDTO("");
	}

	private class CommandItemValidator implements Validator {
		public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		}

		public ModelItemDTO validate(
			ProtectedMap dataModel,
			String dataModelKey,
			ModelItemDTO modelItemDTO) {

			ModelItemDTO result = modelItemDTO;
			// Null or "" pass through unchanged. A value such as "x" yields an error-state clone
			// with an empty message.
			if (result.getValue() != null && result.getValue().toString().length() > 0) {
				result = result.clone(ModelItemDTO.STATE_ERROR, "", null, MessageItemDTO.TYPE_ERROR);
			}
			return result;
		}
	}

}
