/*
 * Validates a Postkonto number in a model item: validate builds a PostkontoNummer from the String
 * value and, when isValid fails, swaps in an error-state clone with ERROR_KEY. Valid or empty
 * input returns the original DTO. initializeReferences is a no-op, so the check looks at this item
 * only.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.datatypes.PostkontoNummer;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

public class PostkontoNummerValidator implements Validator {

	private static final String ERROR_KEY = "error.validator.postkontonummer";

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		// no use
	}

	@Override
	@Nonnull
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey,
								 @Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		// Null DTO or value passes through untouched; any non-String value fails the cast with
		// ClassCastException.
		if (result != null && result.getValue() != null) {
            String pcKonto = (String) result.getValue();
            PostkontoNummer nummer = new PostkontoNummer(pcKonto);
            if (!nummer.isValid()) {
                // The clone keeps the rejected text as its value rather than clearing it.
                result = result.clone(pcKonto, ModelItemDTO.STATE_ERROR, ERROR_KEY, null, MessageItemDTO.TYPE_ERROR);
            }
        }
		return result;
	}
}
