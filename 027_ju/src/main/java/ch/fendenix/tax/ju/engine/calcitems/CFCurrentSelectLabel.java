/*
 * Looks up the option currently stored for a referenced select item and pushes that option's label
 * as a string. The constructors fix which label is used: the full text by default, or the short
 * text when a constant names it. initializeReferences registers this item on the select reference.
 * Whenever the stored entry, its value or a matching option is absent, the pushed label is the
 * empty string.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.calcitems.Constant;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.ju.JuUtil;

import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Returns the text of the current item of a select item.
 */
@SuppressWarnings("CdiManagedBeanInconsistencyInspection")
public class CFCurrentSelectLabel implements ComplexCalcItem {

	private final Reference selectRef;

	private enum LabelEnum {
		TEXT,
		SHORT_TEXT
	}

	/**
	 * Defaults to the full text; only the two-argument constructor with a non-null constant can
	 * change it.
	 */
	private LabelEnum labelType = LabelEnum.TEXT;

	public CFCurrentSelectLabel(@NonNull Reference selectRef) {
		this(selectRef, null);
	}

	public CFCurrentSelectLabel(@NonNull Reference selectRef, @Nullable Constant labelType) {
		this.selectRef = Objects.requireNonNull(selectRef, "select item reference cannot be null");
		if(labelType != null) {
			// The constant's value must spell TEXT or SHORT_TEXT exactly, otherwise Enum.valueOf
			// throws IllegalArgumentException during construction.
			this.labelType = LabelEnum.valueOf(labelType.getValue().toString());
		}
	}

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey) {
		// The cast throws ClassCastException if the reference does not resolve to a Select.
		Select select = (Select) selectRef.getReference();
		// The lookup key is built from the select's name and the key passed in, and the option
		// list is fetched with that same passed-in key.
		String dmk =  EngineUtil.mergeModelKey(select.getName(), dataModelKey);
		ModelItemDTO selectValueItem = dataModel.get(dmk);
		String label = "";
		if (selectValueItem != null) {
			Object selectValue = selectValueItem.getValue();
			if (selectValue != null) {
				OptionItemsDTO items = select.getOptionItems(dataModel, dataModelKey);
				OptionItemDTO item = items.get(selectValue.toString());
				if (item == null) {
					// No option matches the stored value, so the empty string is kept.
				} else if (LabelEnum.SHORT_TEXT.equals(labelType)) {
					// The short text goes through translation for the application locale, while
					// the full text is used as stored; an option with no short text gives "".
					if (item.getShortText() != null) {
						label = LocalizationHelper
							.newInstance(JuUtil.APPLICATION_LOCALE)
							.translate(item.getShortText().toString());
					}
				} else {
					label = item.getText().toString();
				}
			}
		}
		stack.push(label);
	}

	@Override
	public void initializeReferences(@NonNull Map<String, LogicModelItem> logicModel, @NonNull LogicModelItem logicModelItem)
		throws InvalidModelException {
		selectRef.registerListenerOnReference(logicModel, logicModelItem, false);
	}
}
