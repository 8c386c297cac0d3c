package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.modelitems.Value;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Dieser Typ ist dasselbe, wie {@link Value} mit dem Unterschied, dass die Eingabevalidierung (bearbeiten durch den
 * Benutzer) ausgeschaltet wird.
 */
public class ValueWithoutInputvalidation extends Value {
	/**
	 * Optionale Liste von ReferenzElementen (modificationValidationEventSources), deren Änderungen eine Neuvalidierung der internen
	 * Validierungsresultate erzwingt.
	 */
	Reference[] modificationValidationEventSources = null;
	
	/**
	 * Optionaler Schalter auf true, falls das ModelItemDTO-Zielobjekt des hier definierten Wertes im initialen
	 * Zustand eine positive GREEN-Antwort liefern soll.
	 */
	boolean hasInitialGreenState = false;
	
	public ValueWithoutInputvalidation(String name, String persistenceKeyTemplate, String importPrevious, Object[] validators) {
		// The super call passes null and false flags; the validators given here are added only
		// afterwards, one by one.
		super (name, persistenceKeyTemplate, null, false, importPrevious, false, false);
		
		// Entries that are not a Validator are skipped silently; a null array throws a
		// NullPointerException.
		for (int i = 0; i < validators.length; i++) {
			Object o = validators[i];
			if (o instanceof Validator) {
				addValidator((Validator)o);
			}
		}
	}
	
	public ValueWithoutInputvalidation(String name, String persistenceKeyTemplate, boolean importPrevious, Object[] validators) {
		this (name, persistenceKeyTemplate, Boolean.toString (importPrevious), validators);
	}
	
	/**
	 * The sources are assigned only after the delegated constructor has run, so they are null
	 * while that constructor runs.
	 */
	public ValueWithoutInputvalidation(String name, String persistenceKeyTemplate, String importPrevious, Object[] validators, Reference[] modificationValidationEventSources) {
		this (name, persistenceKeyTemplate, importPrevious, validators);
		
		this.modificationValidationEventSources = modificationValidationEventSources;
	}
	
	public ValueWithoutInputvalidation(String name, String persistenceKeyTemplate, String importPrevious, Object[] validators, Reference[] modificationValidationEventSources, boolean hasInitialGreenState) {
		this (name, persistenceKeyTemplate, importPrevious, validators);
		
		this.modificationValidationEventSources = modificationValidationEventSources;
		
		this.hasInitialGreenState = hasInitialGreenState;
	}
	
	/** {@inheritDoc} */
	protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		/*
		 * in diesem Fall validiert Änderungen anderer Elemente die aktuelle
		 * Eingabevalidierung nicht.
		 */
		if (modificationValidationEventSources != null) {
			// Each source is initialized with this item as the listener, so a change there reaches
			// dataChanged below.
			for (int i = 0; i < modificationValidationEventSources.length; i++) {
				modificationValidationEventSources[i].initializeReference(logicModel, this, false);
			}
		}
		
		// The sources are wired before the inherited references are initialized.
		super.additionalInitializeReferences(logicModel);
	}
	
	/**
	 * Both flags are passed as false, which is what turns input validation off for user edits.
	 */
	public void setValue(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
		this.setValueWithOptionalValidation(dataModel, dataModelKey, modelItemDTO, changedEventsOnlyOutsideOfThisTable, false, false);
	}
	
	/** {@inheritDoc} */
	protected boolean hasAnInitialGreenState() {
		return hasInitialGreenState;
	}
	
	/** {@inheritDoc} */
	public void dataChanged(
			LogicModelItem.ProtectedMap dataModel, 
			String dataModelKey, 
			ModelItemDTO oldValue, 
			ModelItemDTO newValue,
			String changedEventsOnlyOutsideOfThisTable)
	{
		/*
		 * Überprüfe, ob ein modificationEvent - Update vorliegt.
		 */
		boolean modificationEventSource = false;
		if (modificationValidationEventSources != null) {
			// Resultiere dataModelKey zu modelName
			String currentModificationEventSource = EngineUtil.removeTableIndices(dataModelKey);
			// The loop stops at the first match; duplicate sources change nothing.
			for (int i = 0; i < modificationValidationEventSources.length && !modificationEventSource; i++) {
				String itemName = modificationValidationEventSources[i].getName();
				
				if (currentModificationEventSource.equals(itemName)) {
					modificationEventSource = true;
				}
			}
		}
		
		// Delegiere Event zur nächsten Stufe
		super.dataChangedWithConditionalActiveValidation(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable, modificationEventSource);
	}
}
