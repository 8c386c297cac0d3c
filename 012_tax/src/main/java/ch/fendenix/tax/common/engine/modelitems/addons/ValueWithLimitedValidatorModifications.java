/*
 * Acts as a regular Value whose validation during change handling depends on where the change
 * comes from. dataChanged passes a flag to dataChangedWithConditionalActiveValidation. That flag
 * is true only when the changed key, after EngineUtil.removeTableIndices, equals the name of one
 * of the configured event sources. Direct writes through setValue always pass the fixed flags true
 * and false to setValueWithOptionalValidation.
 */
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
 * Value wie gewohnt, aber die Validierung wird nur ausgeführt, wenn eine der referenced die Daten ändert.
 */
public class ValueWithLimitedValidatorModifications extends Value {

    /**
     * May be null; then no change counts as coming from a source, and dataChanged always passes
     * false.
     */
    Reference[] modificationValidationEventSources = null;

    /**
     * Gleich wie {@link Value}.
     */
    public ValueWithLimitedValidatorModifications(String name, String persistenceKeyTemplate, String importPrevious,
            Object[] validators, Reference[] modificationValidationEventSources, boolean hasInitialGreenState) {

        super(name, persistenceKeyTemplate, null, false, importPrevious, hasInitialGreenState, false);

        // Only entries that are Validator instances are added; any other object is skipped without
        // error, and a null array throws NullPointerException.
        for (int i = 0; i < validators.length; i++) {
            Object o = validators[i];
            if (o instanceof Validator) {
                this.addValidator((Validator) o);
            }
        }

        this.modificationValidationEventSources = modificationValidationEventSources;
    }

    /**
     * The event-source references are initialised before the inherited initialisation runs.
     */
    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        // Referenzen der Event-Quellen initialisieren

        if (modificationValidationEventSources != null) {
            for (int i = 0; i < modificationValidationEventSources.length; i++) {
                modificationValidationEventSources[i].initializeReference(logicModel, this, false);
            }
        }
        super.additionalInitializeReferences(logicModel);
    }

    /**
     * Setzt den Wert über setValueWithOptionalValidation mit den Flags true und false.
     */
    public void setValue(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
        super.setValueWithOptionalValidation(dataModel, dataModelKey, modelItemDTO, changedEventsOnlyOutsideOfThisTable, true, false);
    }

    /**
     * Bei Datenänderung wird geprüft, ob die Änderung von einer der Event-Quellen stammt; davon hängt ab,
     * ob die Validierung aktiv ist.
     */
    public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue,
            String changedEventsOnlyOutsideOfThisTable) {

        boolean modificationEventSource = false;

        if (modificationValidationEventSources != null) {
            for (int i = 0; i < modificationValidationEventSources.length; i++) {
                // Stops at the first matching source; later sources are not checked.
                if (modificationEventSource) {
                    break;
                }
                String itemName = modificationValidationEventSources[i].getName();

                // The key is compared, after EngineUtil.removeTableIndices, against the plain
                // source name. A key that still differs after that step leaves the flag false.
                if (EngineUtil.removeTableIndices(dataModelKey).equals(itemName)) {
                    modificationEventSource = true;
                }
            }
        }

        super.dataChangedWithConditionalActiveValidation(dataModel, dataModelKey, oldValue, newValue,
                changedEventsOnlyOutsideOfThisTable, modificationEventSource);
    }
}
