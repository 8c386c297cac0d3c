/*
 * Checks a security number entered by the user with ICTAXUtils and registers no references. If the
 * value is a valor number once its spaces are removed, the DTO is cloned with the space-free text.
 * Otherwise, a non-empty value that is neither a valor number nor an ISIN puts the item in error
 * state with the message key "error.titres.valorNumber". Null and empty values pass through
 * unchanged.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.ictax.ICTAXUtils;

import java.util.Map;

import javax.annotation.Nonnull;

public class ValorNumberValidator implements Validator {

	@Override
	public void initializeReferences(
			@Nonnull Map<String, LogicModelItem> logicModel,
			@Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
	}

	@Nonnull
	@Override
	public ModelItemDTO validate(
			@Nonnull LogicModelItem.ProtectedMap dataModel,
			@Nonnull String dataModelKey,
			@Nonnull ModelItemDTO modelItemDTO) {

		// The cast assumes the item holds text; any other non-null value type makes it throw
		// ClassCastException.
		String number = (String) modelItemDTO.getValue();
		String replaced = "";
		if(number != null && ICTAXUtils.isValorNumber(number.replace(" " , ""))) {
			replaced = number.replace(" " , "");
			modelItemDTO = modelItemDTO.clone(replaced);
		}
		// This check uses the original value with its spaces and runs only when no cleaned
		// copy was accepted above.
		else if(number != null && !number.isEmpty() && !ICTAXUtils.isValorNumber(number) && !ICTAXUtils.isISIN(number)) {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.titres.valorNumber", null, MessageItemDTO.TYPE_ERROR);
		}
		return modelItemDTO;
	}
}
