/*
 * Finds the row of a form table whose combo value equals a selection value and returns that row's
 * source item as the result for the validated item. The table's value is read as a set of row
 * indices. Each row key is built from the table key, a dot and the index, and the combo and source
 * items are resolved under that row key. The selection item is resolved under the validated item's
 * own key, so every row is compared with the same value. If no row matches, a new item with a null
 * value is returned and the incoming item is not used.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.Set;

public class CopyValueFromFormWithComboSelection implements Validator {

    private final Reference formTable;

    private final Reference comboItem;

    /**
     * Resolved against the validated item's key rather than a row key, so one selection value
     * applies to all rows.
     */
    private final Reference selectionItem;

    private final Reference sourceItem;

    public CopyValueFromFormWithComboSelection(Reference formTable, Reference comboItem, Reference selectionItem, Reference sourceItem){
        this.formTable = formTable;
        this.comboItem = comboItem;
        this.selectionItem = selectionItem;
        this.sourceItem = sourceItem;
    }

    @Override
    public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        formTable.registerListenerOnReference(logicModel, logicModelItem, false);
        comboItem.registerListenerOnReference(logicModel, logicModelItem, true);
        selectionItem.registerListenerOnReference(logicModel, logicModelItem, false);
        sourceItem.registerListenerOnReference(logicModel, logicModelItem, true);
    }

    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

        ModelItemDTO result = null;
        String formTableDMK = EngineUtil.mergeModelKey(formTable.getName(), dataModelKey);
        ModelItemDTO formTableDTO = dataModel.get(formTableDMK);
        // A missing table item gives null here, and the loop is then skipped.
        Set formTableIndices = (formTableDTO != null) ? (Set)formTableDTO.getValue() : null;

        if(formTableIndices != null){
            for(Object formTableIndice : formTableIndices){

                // For example, row index 3 appends ".3" to the table key, and the combo and source
                // items of that row are resolved under this key.
                String formTableEntryDMK = formTableDMK + "." + formTableIndice;
                String comboItemDMK = EngineUtil.mergeModelKey(comboItem.getName(), formTableEntryDMK);
                ModelItemDTO comboItemDTO = dataModel.get(comboItemDMK);

                // skip entries without a combo value
                if(comboItemDTO == null || comboItemDTO.getValue() == null){
                    continue;
                }

                // skip if no selection value is set
                String selectionItemDMK = EngineUtil.mergeModelKey(selectionItem.getName(), dataModelKey);
                ModelItemDTO selectionItemDTO = dataModel.get(selectionItemDMK);
                if(selectionItemDTO == null || selectionItemDTO.getValue() == null){
                    continue;
                }

                // if both are equals, fill the source value in result
                if(comboItemDTO.getValue().equals(selectionItemDTO.getValue())){
                    String sourceItemDMK = EngineUtil.mergeModelKey(sourceItem.getName(), formTableEntryDMK);
                    // There is no break, so a later matching row overwrites an earlier one, and
                    // the last match in the set's iteration order wins. A matching row without a
                    // source item sets the result back to null.
                    result = dataModel.get(sourceItemDMK);
                }
            }
        }

        // No match, or a matched row without a source item, yields a fresh item holding null.
        return result != null ? result : new ModelItemDTO(null);
    }
}
