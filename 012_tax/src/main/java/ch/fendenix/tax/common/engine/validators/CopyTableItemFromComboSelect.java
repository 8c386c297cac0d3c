package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * When the user chooses a Select element, it will set the values of the first
 * non-null TableItem.
 * Used to create e.g. a combo box (a selection and one inputtext).
 *<br>&lt;ch.fendenix.tax.common.engine.validators.<b>CopyTableItemFromComboSelect</b> selectedItem="q15" tableItems="q16, q15k1"/&gt;
 *<br>a10@a@ - q13000001	Adress													
 *<br>a11@a@ - q15				- q13000001		Privatadresse	Drop-Down-Auswahl		
 *<br>a12@a@ - q16				- q13000001		'-'	TextInput								
 *<br>a21@a@ - q15k1			- q13000001		Drop-Down-Auswahl		D-Strasse TextInput		
 *<br>a22@a@ - q15k1k1				- q13000001		<span style="color:red">Das ist das Ziel der Auswahl</span>		
 *<br>a23@a@ - q15k1k2				- q13000001		<span style="color:red">andere Adresse</span>		
 *<br>a31@a@ - q13k2			- q13000001		<span style="color:red">Wohnsitz Kind</span>	table row
 *<br>a32@a@ - q11k2k01			- q13000001*		Strasse	Text
 *<br><span style="color:red">Nach der Auswahl von q15k1k2 wird der Wert von q11k2k01 nach q16 (an der Stelle von * ) kopiert </span>
 */
public class CopyTableItemFromComboSelect implements Validator {

    private Reference[] tableItemSources;
    private Reference selectChoosenItem;

    /**
     * Create a new instance of this validator.
     * @param aTableItemSources array of references to a table item
     * @param aSelectChooseItem reference to a select item we are listening to
     */
    public CopyTableItemFromComboSelect(Reference[] aTableItemSources, Reference aSelectChooseItem) {
        super();
        tableItemSources = aTableItemSources;
        selectChoosenItem = aSelectChooseItem;
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.engine.Validator#initializeReferences(java.util.Map,
     *      ch.fendenix.tax.common.engine.LogicModelItem)
     */
    public void initializeReferences(Map aLogicModel,
        LogicModelItem aLogicModelItem)
        throws InvalidModelException {

        for (int i = 0; i < tableItemSources.length; i++) {
            // Table sources are registered with true and the select with false; which of the two
            // the flag selects is left to Reference.
            tableItemSources[i].registerListenerOnReference(aLogicModel, aLogicModelItem, true);
        }
        selectChoosenItem.registerListenerOnReference(aLogicModel, aLogicModelItem, false);
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.engine.Validator#validate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap,
     *      java.lang.String, ch.fendenix.tax.common.transfer.dto.ModelItemDTO)
     */
    public ModelItemDTO validate(LogicModelItem.ProtectedMap aDataModel,
        String aDataModelKey,
        ModelItemDTO aModelItemDTO) {

        // Takes the selected value as a row index in the tables of the sources and returns the
        // first existing source value. With no selection, or no match, the value is kept
        // unchanged.
        ModelItemDTO selectedItem;
        selectedItem = aDataModel.get(EngineUtil.mergeModelKey(selectChoosenItem.getName(), aDataModelKey));

        if ((selectedItem != null) && (selectedItem.getValue() != null)) {

            for (int i = 0; i < tableItemSources.length; i++) {
                LogicModelItem lmi = tableItemSources[i].getReference();
                // walk up to the enclosing table item
                while (lmi != null && !(lmi instanceof LogicModelItem.TableItem)) {
                    lmi = lmi.getParent();
                }
                if (lmi == null) {
                    throw new IllegalArgumentException(tableItemSources[i].getName() + " must be within a table item");
                }
        
                // The selected value becomes the row index, e.g. table "q13" under key "a.2" with
                // selection 5 gives "q13.2.5" (assuming the merge yields that).
                String selectedTableItemKey = EngineUtil.mergeModelKey(lmi.getName(), aDataModelKey) + "." +
                selectedItem.getValue();
                ModelItemDTO miDTO = aDataModel.get(EngineUtil.mergeModelKey(tableItemSources[i].getName(),
                    selectedTableItemKey));
                if (miDTO != null) {
                    return miDTO;
                }
            }
        }
        return aModelItemDTO;
    }
}
