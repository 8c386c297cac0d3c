package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * ModelItem, welches bei einer Datenänderung den Wert in ein anderes Eingabeelemente (Eingabefeld, Auswahl etc.) einträgt - <b>sofern der Wert
 * != <code>null</code> ist</b>.
 * 
 */
public class SimpleItemCopyIfNotNull extends LogicModelItem {

    private Reference sourceItem;
    private Reference targetItem;

    /**
     * Erzeugt ein neues {@link SimpleItemCopyIfNotNull}.
     * 
     * @param name
     *            Name des Items
     * @param sourceItem
     *            Quellelement (von dem die Daten kopiert werden)
     * @param targetItem
     *            Zielelement (auf welches die Daten kopiert werden)
     */
    public SimpleItemCopyIfNotNull(String name, Reference sourceItem, Reference targetItem) {
        super(name, null, null, true, "false", true);
        this.sourceItem = sourceItem;
        this.targetItem = targetItem;
    }

    /** {@inheritDoc} */
    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        super.additionalInitializeReferences(logicModel);
        sourceItem.registerListenerOnReference(logicModel, this, false);
        targetItem.initializeReference(logicModel, this, false);
    }

    /** {@inheritDoc} */
    public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue,
        String changedEventsOnlyOutsideOfThisTable) {
        if (newValue == null) {
            return;
        }
        if (newValue.getValue() == null) {
            return;
        }

        // Changes whose key lies inside the table named by the caller are ignored, so copying is
        // limited to events from outside that table.
        if ((changedEventsOnlyOutsideOfThisTable != null) && (dataModelKey.startsWith(changedEventsOnlyOutsideOfThisTable))) {
            return;
        }
        // The target key is built from the source's data model key, so table indices carry over,
        // and the write goes through the async queue rather than straight into the model.
        String dmk = EngineUtil.mergeModelKey(targetItem.getName(), dataModelKey);
        dataModel.getAsyncUpdates().put(dmk, newValue);
    }
}
