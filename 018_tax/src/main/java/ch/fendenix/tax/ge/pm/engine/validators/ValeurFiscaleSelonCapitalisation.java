/*
 * Derives a fiscal value by capitalising a rental value at a percentage rate. When active
 * validations are allowed, it writes that figure into the item; otherwise it warns if the entered
 * value differs. initializeReferences must run before validate, because validate reads the item
 * stored there. A missing or non-numeric input clears the item's value instead.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class ValeurFiscaleSelonCapitalisation implements Validator {

	private final Reference valeurLocative;

	private final Reference tauxCapitalisation;

	/**
	 * Set by initializeReferences and null until then.
	 */
	private LogicModelItem thisItem;

	public ValeurFiscaleSelonCapitalisation(Reference valeurLocative, Reference tauxCapitalisation) {
		this.valeurLocative = valeurLocative;
		this.tauxCapitalisation = tauxCapitalisation;
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// Both input references are registered with the logic model against this item before the
		// item is stored.
		valeurLocative.registerListenerOnReference(logicModel, logicModelItem, false);
		tauxCapitalisation.registerListenerOnReference(logicModel, logicModelItem, false);
		thisItem = logicModelItem;
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		if (EngineUtil.removeTableIndices(dataModelKey).equals(thisItem.getName())) {
		}

		// The referenced key is resolved against the key under validation through
		// EngineUtil.mergeModelKey.
		ModelItemDTO valeurLocativeDTO = dataModel.get(EngineUtil.mergeModelKey(valeurLocative.getName(), dataModelKey));
		if (valeurLocativeDTO == null || !(valeurLocativeDTO.getValue() instanceof Number)) {
			// Without a numeric rental value nothing can be derived, so the value is cleared
			// rather than flagged.
			return modelItemDTO.clone(null);
		}

		ModelItemDTO tauxCapitalisationDTO = dataModel.get(EngineUtil.mergeModelKey(tauxCapitalisation.getName(), dataModelKey));
		if (tauxCapitalisationDTO == null || !(tauxCapitalisationDTO.getValue() instanceof Number)) {
			return modelItemDTO.clone(null);
		}

		long result = 0;
		if (((Number) tauxCapitalisationDTO.getValue()).doubleValue() != 0) {
			// The rate is a percentage with decimals (5.75), rounded to the franc: 60'000 / 5.75 * 100
			// gives 1'043'478. A zero rate leaves the result at 0.
			result = Math.round(((Number) valeurLocativeDTO.getValue()).doubleValue() / ((Number) tauxCapitalisationDTO.getValue()).doubleValue() * 100);
		}

		if (dataModel.allowActiveValidations()) {
			// With active validations the computed figure replaces whatever was entered.
			modelItemDTO = modelItemDTO.clone(Long.valueOf(result));
		} else {
			// A non-numeric entry counts as 0, so it only matches a zero result. longValue
			// truncates, so an entry of 1'043'478.9 compares as 1'043'478.
			long manualValue = 0;
			if (modelItemDTO.getValue() instanceof Number) {
				manualValue = ((Number) modelItemDTO.getValue()).longValue();
			}
			if (manualValue != result) {
				modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, "warning.valeur.fiscal.capitalisation.manual", null, MessageItemDTO.TYPE_WARNING);
			}
		}

		return modelItemDTO;
	}
}
