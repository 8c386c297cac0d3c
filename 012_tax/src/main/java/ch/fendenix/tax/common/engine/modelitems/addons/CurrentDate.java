package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Date;
import java.util.Map;

/**
 * implement Current Date.
 * This field always contains the current date of the
 * server, even after an import.
 * 
 */
public class CurrentDate extends LogicModelItem {

	public CurrentDate(String name) {
		super(name, null, null, false, "false", false);
	}

	/**
	 * Adds nothing to the inherited initialization.
	 */
	protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
	}

	/**
	 * This item cannot be in an important state, so this returns true.
	 */
	protected boolean hasAnInitialGreenState() {
		// Always true, so the date field never starts in a non-green state.
		return true;
	}

	protected boolean isImportantState() {
		return false;
	}

	/**
	 * Whatever value is passed in is discarded; the server's current time is stored instead,
	 * including on import.
	 */
	public void setValue(
		ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO modelItemDTO,
		String changedEventsOnlyOutsideOfThisTable) {

		super.setValue(dataModel, dataModelKey, new ModelItemDTO(new Date()), changedEventsOnlyOutsideOfThisTable);
	}

	/**
	 * Each call creates a new Date, so the default changes over time.
	 */
	protected ModelItemDTO getDefaultValue(ProtectedMap dataModel, String dataModelKey) {
		return new ModelItemDTO(new Date());
	}
}
