/*
 * Flags a numeric model item when its relative deviation from a comparison item's value is above
 * toleranceMin but not above toleranceMax, on either side. initializeReferences registers the
 * comparison reference first. validate then reads that item from the data model and returns either
 * the input unchanged or a clone in warning or error state with a message key.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcludedRangeValidator implements Validator {

	private static final Logger LOG = LoggerFactory.getLogger(ExcludedRangeValidator.class);

	private final Reference refVergleichswert;

	private final Double toleranceMax;

	private final Double toleranceMin;

	private final boolean warning;

	private final String messageKey;

	private static final String DEFAULT_ERROR_KEY = "error.value.abweichung.default";

	private static final String DEFAULT_WARNING_KEY = "warning.value.abweichung.default";

	/**
	 * Without an upper tolerance, any deviation beyond toleranceMin is flagged.
	 */
	public ExcludedRangeValidator(Reference refVergleichswert, double toleranceMin, boolean warning, String messageKey) {
		this.refVergleichswert = refVergleichswert;
		// Null marks the missing upper bound, which validate checks for.
		this.toleranceMax = null;
		this.toleranceMin = Double.valueOf("" + toleranceMin);
		this.warning = warning;
		this.messageKey = messageKey;
	}

	public ExcludedRangeValidator(
		Reference refVergleichswert,
		double toleranceMin,
		double toleranceMax,
		boolean warning,
		String messageKey) {
		this.refVergleichswert = refVergleichswert;
		this.toleranceMax = Double.valueOf("" + toleranceMax);
		this.toleranceMin = Double.valueOf("" + toleranceMin);
		this.warning = warning;
		this.messageKey = messageKey;
	}

	@Override
	public void initializeReferences(
		@Nonnull Map<String, LogicModelItem> logicModel,
		@Nonnull LogicModelItem logicModelItem)
		throws InvalidModelException {
		refVergleichswert.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	@Nonnull
	public ModelItemDTO validate(
		@Nonnull LogicModelItem.ProtectedMap dataModel,
		@Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		if (result == null) {
			return result;
		}
		// Null or non-numeric values pass unchanged, as do missing or non-numeric comparison
		// values below.
		if (!(result.getValue() instanceof Number)) {
			return result;
		}
		Number resultAsNumber = (Number) result.getValue();

		String vergleichswertLogicName = refVergleichswert.getReference().getName();
		// The comparison item is looked up by merging its logic name with this item's data model
		// key.
		String vergleichswertDMK = EngineUtil.mergeModelKey(vergleichswertLogicName, dataModelKey);

		if (dataModel.get(vergleichswertDMK) == null) {
			return result;
		}
		ModelItemDTO vergleichswert = dataModel.get(vergleichswertDMK);
		if (vergleichswert == null || !(vergleichswert.getValue() instanceof Number)) {
			return result;
		}
		double vergleichswertAsNumber = ((Number) dataModel.get(vergleichswertDMK).getValue()).doubleValue();

		double value = resultAsNumber.doubleValue();
		// Example: comparison 100, toleranceMin 0.1 and toleranceMax 0.5 give bounds 110 and 90
		// for the inner band and 150 and 50 for the outer band.
		double minUeberschritten = (1 + toleranceMin) * vergleichswertAsNumber;
		double minUnterschritten = (1 - toleranceMin) * vergleichswertAsNumber;
		double maxUeberschritten;
		double maxUnterschritten;
		// Extreme bounds make the outer band unlimited, so only the inner band matters.
		if (toleranceMax == null) { // keine obere Grenze
			maxUeberschritten = Double.MAX_VALUE;
			maxUnterschritten = -Double.MAX_VALUE;
		} else {
			maxUeberschritten = (1 + toleranceMax) * vergleichswertAsNumber;
			maxUnterschritten = (1 - toleranceMax) * vergleichswertAsNumber;
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("value: " + value);
			LOG.debug("vergleichswert: " + vergleichswertAsNumber);
			LOG.debug("toleranz von " + toleranceMin + " bis " + toleranceMax);
			LOG.debug("... also darf wert nicht zwischen " + maxUnterschritten + " und " + minUnterschritten
				+ " oder zwischen " + minUeberschritten + " und " + maxUeberschritten + " liegen");
		}

		boolean validate = true;
		// With the example bounds, values in (110, 150] or [50, 90) are flagged, while 105 or 200
		// pass; the bounds assume a positive comparison value, since a negative one reverses their
		// order.
		if (minUeberschritten < value && value <= maxUeberschritten) {
			validate = false;
		}
		if (maxUnterschritten <= value && value < minUnterschritten) {
			validate = false;
		}
		if (!validate) {
			// A null messageKey falls back to the default warning or error key, and the offending
			// value is passed along with the message.
			if (warning) {
				String msg = (messageKey == null) ? DEFAULT_WARNING_KEY : messageKey;
				result = result.clone(ModelItemDTO.STATE_WARNING, msg, resultAsNumber, MessageItemDTO.TYPE_WARNING);
			} else {
				String msg = (messageKey == null) ? DEFAULT_ERROR_KEY : messageKey;
				result = result.clone(ModelItemDTO.STATE_ERROR, msg, resultAsNumber, MessageItemDTO.TYPE_ERROR);
			}
		}

		return result;

	}
}
