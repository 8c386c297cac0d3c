/*
 * Pushes onto the evaluation stack the display text of the option currently chosen in a select
 * item, or an empty string when nothing matches. The option list comes from the select reference.
 * The chosen key is read from the data model under the value reference's name merged with the
 * evaluation key, so the two references may name different items. initializeReferences registers
 * this item as a listener on the select and, when its name differs, on the value item as well.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.util.Map;

/**
 * This complex calc item gets the current label of a select item pushes it to the stack. The label is the short text if
 * the field is configured this way otherwise it is the long text.
 */
public class CFCurrentSelectLabel implements ComplexCalcItem {
	private final Reference selectRef;
	private final Reference valueRef;
	/**
	 * When true, evaluate reads the option's short text instead of its long text; the
	 * two-reference constructor sets it to false.
	 */
	private final boolean useShortText;

	/**
	 * One reference serves as both the select and the value item, and the long text is used.
	 */
	public CFCurrentSelectLabel(Reference ref) {
		this(ref, ref);
	}

	public CFCurrentSelectLabel(Reference ref, boolean useShortText) {
		this(ref, ref, useShortText);
	}

	public CFCurrentSelectLabel(Reference selectRef, Reference valueRef) {
		this(selectRef, valueRef, false);
	}

	public CFCurrentSelectLabel(Reference selectRef, Reference valueRef, boolean useShortText) {
		if (selectRef == null) {
			throw new NullPointerException("Select item reference cannot be null.");
		}
		if (valueRef == null) {
			throw new NullPointerException("Value item reference cannot be null.");
		}
		this.selectRef = selectRef;
		this.valueRef = valueRef;
		this.useShortText = useShortText;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		Select select = (Select) selectRef.getReference();

		// Only the value lookup uses the merged key; the option list below is fetched with the
		// plain dataModelKey.
		String dmk = EngineUtil.mergeModelKey(valueRef.getReference().getName(), dataModelKey);
		ModelItemDTO selectValueItem = dataModel.get(dmk);

		String label = "";

		if (selectValueItem != null) {
			Object selectValue = selectValueItem.getValue();
			if (selectValue != null) {
				OptionItemsDTO items = select.getOptionItems(dataModel, dataModelKey);

				// Options are matched on the value's string form, so a numeric value 3 finds the
				// option keyed "3".
				OptionItemDTO item = items.get(selectValue.toString());
				// A missing option or a null text in the chosen variant leaves the label empty; no
				// fallback to the other variant is tried.
				if (item != null && (useShortText ? item.getShortText() : item.getText()) != null) {
					String txt = (useShortText ? item.getShortText() : item.getText()).toString();
					// Texts flagged as resource keys go through SharedUtils.translate, while all
					// other texts are pushed unchanged.
					if (item.isResourceKey()) {
						label = SharedUtils.translate(txt);
					} else {
						label = txt;
					}
				}
			}
		}

		stack.push(label);
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException {
		selectRef.registerListenerOnReference(logicModel, logicModelItem, false);
		// Skips a second registration when both references name the same item.
		if (!selectRef.getName().equals(valueRef.getName())) {
			valueRef.registerListenerOnReference(logicModel, logicModelItem, false);
		}
	}
}
