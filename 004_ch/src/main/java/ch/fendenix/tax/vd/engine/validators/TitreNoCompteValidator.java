/*
 * Rejects a String value that is not made of at most eight ASCII letters and digits, marking the
 * item as an error with the error.titre.format.nocompte message. Non-String and null values pass
 * unchecked, and no other items are read.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TitreNoCompteValidator implements Validator {

	@Override
	public void initializeReferences(
		Map logicModel,
		LogicModelItem logicModelItem) throws InvalidModelException {
	}

	
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		if (result != null) {
			if (result.getValue() instanceof String) {
				String toValidate = (String)result.getValue();
			    // Example: "AB123456" passes, "AB-12" fails on the hyphen, and "123456789" fails
			    // on length; an empty string matches.
			    Pattern p = Pattern.compile("[a-zA-Z0-9]{0,8}");
			    Matcher m = p.matcher(toValidate);
			    boolean isPatternOk = m.matches();
			    
			    if (!isPatternOk || toValidate.length() > 8) {
			    	return result.clone(ModelItemDTO.STATE_ERROR, "error.titre.format.nocompte", null, MessageItemDTO.TYPE_ERROR);
			    }
			}
		}
		return result;
	}
}
