/*
 * Pushes the display label of the option currently chosen in a referenced Select item and pops
 * nothing from the stack. The Select's value is read from the data model under its name merged
 * with the current data model key, then matched against the option items the Select offers for
 * that same model and key. Either the long or the short option text is used, and texts flagged as
 * resource keys go through Messages.translate. initializeReferences registers this item as a
 * listener on the Select's reference.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.Map;

public class CFCurrentSelectLabel implements ComplexCalcItem {

    private final Reference selectRef;
    /**
     * Set at construction: true reads the option's short text, false (the one-argument
     * constructor's default) its long text.
     */
    private final boolean useShortText;

    public CFCurrentSelectLabel(Reference selectRef) {
        this(selectRef, false);
    }

    public CFCurrentSelectLabel(Reference selectRef, boolean useShortText) {
        if (selectRef == null)
            throw new NullPointerException("select item reference cannot be null");
        this.selectRef = selectRef;
        this.useShortText = useShortText;
    }

    @Override
    public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
        Select select = (Select) selectRef.getReference();
        // The merged key makes the value and the option list below both come from the same data
        // model key.
        String dmk = EngineUtil.mergeModelKey(select.getName(), dataModelKey);
        ModelItemDTO selectValueItem = dataModel.get(dmk);

        String label = "";
        if (selectValueItem != null) {
            Object selectValue = selectValueItem.getValue();
            if (selectValue != null) {

                    OptionItemsDTO items = select.getOptionItems(dataModel, dataModelKey);
                    // Options are keyed by the string form of the stored value, so a Long value 3
                    // matches the option with key "3".
                    OptionItemDTO item = items.get(selectValue.toString());
                    if (item != null) {
                        Object text = useShortText ? item.getShortText() : item.getText();
                        label = text != null ? text.toString() : null;
                        if (item.isResourceKey()) {
                            label = label != null ? Messages.translate(label) : "";
                        }
                    }
                }
        }
        // A missing value, an unknown option or a null text all end as an empty string, so the
        // stack always receives a String.
        stack.push(label != null ? label : "");
    }


    @Override
    public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
        throws InvalidModelException {
        selectRef.registerListenerOnReference(logicModel, logicModelItem, false);
    }
}
