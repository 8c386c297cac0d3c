/*
 * Shows the display text of the option chosen in a referenced select item. Its own setValue does
 * nothing, so the value only changes when the select reports new data. The chosen value is then
 * looked up in the select's options for that data model key, and the option text is written under
 * this item's key.
 */
package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.Map;

/**
 * Text-Eingabe, der durch eine Auswahl gefüllt wird.
 *
 */
public class TextFromSelect extends LogicModelItem {

    /**
     * The referenced item, found by name during initialisation and cast to SelectItem when options
     * are read.
     */
    private LogicModelItem lmi;
    private Reference reference;

    /**
     * Erzeugen eines neuen {@link TextFromSelect} Elements.
     * 
     * @param name
     *            Name des MI
     * @param reference
     *            Select Referenz
     */
    public TextFromSelect(String name, Reference reference) {
        super(name, null, null, false, "false", false);
        this.reference = reference;
    }

    /** {@inheritDoc} */
    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        super.additionalInitializeReferences(logicModel);
        // The reference is initialised before the lookup and the listener registration that
        // follow.
        this.reference.initializeReference(logicModel, this, true);
        this.lmi = logicModel.get(this.reference.getName());
        this.reference.registerListenerOnReference(logicModel, this, true);
    }

    /**
     * Leer implementiert.
     */
    public void setValue(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItem, String changedEventsOnlyOutsideOfThisTable) {
    }

    /**
     * Bei Datenänderung wird der Text aus der Auswahl übernommen.
     */
    public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue,
        String changedEventsOnlyOutsideOfThisTable) {
        // Clearing the select leaves the last text in place.
        if ((newValue == null) || (newValue.getValue() == null)) {
            return;
        }

        // Options are looked up by the string form of the value.
        Object currentValue = newValue.getValue().toString();
        OptionItemsDTO options = ((SelectItem) this.lmi).getOptionItems(dataModel, dataModelKey);
        OptionItemDTO option = options.get(currentValue);

        // An unknown value, or an option without text, also leaves the text unchanged.
        if ((option == null) || (option.getText() == null)) {
            return;
        }

        String key = EngineUtil.mergeModelKey(getName(), dataModelKey);
        // Calls the inherited setValue, since this class's override discards every write.
        super.setValue(dataModel, key, new ModelItemDTO(option.getText()), changedEventsOnlyOutsideOfThisTable);

    }

    /**
     * Has an initial green state.
     * 
     * @return true
     */
    protected boolean hasAnInitialGreenState() {
        return true;
    }

    /**
     * TextFromSelect items do not have an importantMessageState.
     * 
     * @return false
     */
    protected boolean isImportantState() {
        return false;
    }

}
