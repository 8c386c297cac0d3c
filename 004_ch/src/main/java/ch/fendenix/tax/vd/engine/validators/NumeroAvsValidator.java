/*
 * Validator that checks an AVS number entered in this item, first its layout against a pattern and
 * then its EAN-13 checksum, and on failure marks the item as an error with a message key.
 * Subclasses in this package can change the accepted values and the key by overriding
 * validate(String) and getErrorMsgkey.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates an AVS Number
 */
public class NumeroAvsValidator implements Validator {

	/**
	 * Accepts 13 digits grouped 3, 4, 4 and 2, with each dot optional, so both 756.1234.5678.97
	 * and 7561234567897 have the right layout.
	 */
	public static final Pattern VALIDATOR_PTN = Pattern.compile("(\\d\\d\\d)\\.?(\\d\\d\\d\\d)\\.?(\\d\\d\\d\\d)\\.?(\\d\\d)");

	private static final Logger LOG = LoggerFactory.getLogger(NumeroAvsValidator.class);

	private static final String ERROR_KEY = "error.format.ahv";

	private final Reference trigger;

	public NumeroAvsValidator(Reference trigger) {

		this.trigger = trigger;
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

		this.trigger.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		Object value = modelItemDTO.getValue();

		// An item with a null value is never flagged.
		if (value != null) {
			if (!validate(value.toString())) {
				modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, getErrorMsgkey(), null, MessageItemDTO.TYPE_ERROR);
			}
		}

		return modelItemDTO;
	}

	/**
	 * Checks the pattern and the checksum
	 *
	 * @param sAvs the AVS
	 * @return <code>true</code> if pattern and checksum are valid
	 */
	boolean validate(String sAvs) {

		Matcher m = VALIDATOR_PTN.matcher(sAvs);
		if (!m.matches())
		{ return false; }

		try {
			// The original string, dots included, is passed on. An IllegalArgumentException counts
			// as a failed check and raises an AssertionError only when assertions are enabled.
			return VdUtil.checkEAN13Checksum(sAvs);

		} catch (IllegalArgumentException e) {
			String msg = "Correctly formatted AVS Number gives back an invalid EAN-13 code";
			assert false : msg;
			LOG.error(msg, e);
			return false;
		}
	}

	String getErrorMsgkey() {

		return ERROR_KEY;
	}
}
