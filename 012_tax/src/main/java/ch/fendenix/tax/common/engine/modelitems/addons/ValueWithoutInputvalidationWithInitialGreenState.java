package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.modelitems.Value;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

/**
 * Dieser Typ ist dasselbe, wie {@link Value}, resp.
 * {@link ValueWithoutInputvalidation} mit dem Unterschied, dass das Element
 * eine erste Prüfung durchmachen muss - ohne dabei durchzufallen.
 */
public class ValueWithoutInputvalidationWithInitialGreenState extends Value {
	
	public ValueWithoutInputvalidationWithInitialGreenState(String name, String persistenceKeyTemplate,
			String importPrevious, Object[] validators) {
		// Same setup as ValueWithoutInputvalidation, but with no modification sources.
		super (name, persistenceKeyTemplate, null, false, importPrevious, false, false);
		
		for (int i = 0; i < validators.length; i++) {
			Object o = validators[i];
			if (o instanceof Validator) {
				addValidator((Validator)o);
			}
		}
	}
	
	public ValueWithoutInputvalidationWithInitialGreenState(String name, String persistenceKeyTemplate,
			boolean importPrevious, Object[] validators) {
		this (name, persistenceKeyTemplate, Boolean.toString (importPrevious), validators);
	}
	
	public void setValue(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
		this.setValueWithOptionalValidation(dataModel, dataModelKey, modelItemDTO, changedEventsOnlyOutsideOfThisTable, false, false);
	}
	
	/**
	 * Für solche Items ist ein initialer Green-State wichtig.
	 */
	protected boolean hasAnInitialGreenState() {
		// Fixed to true, unlike ValueWithoutInputvalidation, where this is a constructor option.
		return true;
	}
}
