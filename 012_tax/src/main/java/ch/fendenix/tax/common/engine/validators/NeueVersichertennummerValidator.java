/*
 * Validates a Versichertennummer held in a model item: validate wraps its String value in a
 * SozialversicherungsNummer and, if isValid fails, returns an error-state clone carrying
 * ERROR_KEY; otherwise the incoming DTO is returned as is. initializeReferences does nothing, so
 * no other model items are consulted.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.datatypes.SozialversicherungsNummer;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Dieser Validator prueft die eingegebene Versichertennummer auf Gueltigkeit
 */
public class NeueVersichertennummerValidator implements Validator {

	/**
	 * Key handed to clone for each rejected number, together with STATE_ERROR and TYPE_ERROR.
	 */
	private static final String ERROR_KEY = "error.validator.neue.versichertennummer";

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		// no use
	}

	@Override
	@Nonnull
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey,
								 @Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		// A null DTO or null value skips the check and is returned unchanged; a non-String value
		// makes the cast below throw ClassCastException.
		if (result != null && result.getValue() != null) {
            String ahv = (String) result.getValue();
            SozialversicherungsNummer nummer = new SozialversicherungsNummer(ahv);
            if (!nummer.isValid()) {
                result = result.clone(ahv, ModelItemDTO.STATE_ERROR, ERROR_KEY, null, MessageItemDTO.TYPE_ERROR);
            }
        }
		return result;
	}
}
