package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Readonly boolean item whose value is calculated from the states of the referenced items.
 */
public class CalcBooleanFromState extends LogicModelItem {

    /**
     * Creates a new CalcBooleanFromState object.
     *
     * @param name       name of the model item
     * @param references items whose states are evaluated
     */
    public CalcBooleanFromState(String name, Reference[] references) {
        // Always readonly, with no persistence key; the import argument is the string "false", not
        // a boolean.
        super(name, null, null, true, "false", false);
        this.references = references;
    }

    /**
     * Here any "real" items may initialize their references.
     *
     * @param logicModel the whole logic model
     */
    public void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        // Registers on every reference so that their state changes reach stateChanged; an empty
        // array means the value is never recalculated.
        for (int i = 0; i < references.length; i++) {
            references[i].registerListenerOnReference(logicModel, this, false);
        }
    }

    /**
     * Does nothing, the value is only set on state changes.
     */
    public void setValue(
        ProtectedMap dataModel,
        String dataModelKey,
        ModelItemDTO modelItemDTO,
        String refreshRequestInitiator)
    {
    }

    /**
     * Does nothing, the value depends on states only.
     */
    public void dataChanged(
        ProtectedMap dataModel,
        String dataModelKey,
        ModelItemDTO oldValue,
        ModelItemDTO newValue,
        String refreshRequestInitiator)
    {
    }

    /**
     * Recalculates the value from the states of the references.
     */
    public void stateChanged(
        ProtectedMap dataModel,
        String dataModelKey,
        ModelItemDTO oldState,
        ModelItemDTO newState,
        String refreshRequestInitiator)
    {
        // Skipped when this item's key starts with the initiator, so its own refresh is not
        // recalculated.
        String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);

        if ((refreshRequestInitiator != null) && dmk.startsWith(refreshRequestInitiator)) {
            return;
        }

        // The result is true unless a reference does not exist or has state 3 or 4.
        Boolean result = Boolean.TRUE;
        // All references are checked without stopping early; a single missing entry or a state of
        // 3 or 4 makes the result false.
        for (int i = 0; i < references.length; i++) {
            // References are looked up by bare name, without merging in the data model key, unlike
            // this item's own key.
            ModelItemDTO miDTO = dataModel.get(references[i].getName());
            if ((miDTO == null) ||
                    (miDTO.getState() == ModelItemDTO.STATE_MISSINGVALUE) ||
                    (miDTO.getState() == ModelItemDTO.STATE_ERROR)) {
                result = Boolean.FALSE;
            }
        }

        // Uses the super class setValue because this class's own setValue is a no-op.
        super.setValue(dataModel, dmk, new ModelItemDTO(result), refreshRequestInitiator);
    }

    private Reference[] references;
}
