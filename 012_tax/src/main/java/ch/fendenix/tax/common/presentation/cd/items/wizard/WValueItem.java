/*
 * Adapts a wizard ItemItemDTO to the value item interface used for form fields and table cells.
 * The constructor fixes a display style once from the DTO's read-only flag and state; together
 * with the tableItem flag, that style drives the colors, font and border chosen later. Values and
 * most properties are read live from the DTO. Display text goes through the renderer shared in
 * AWizardItem, typed input goes to ValidateAction, and default values pass through the DTO's
 * converter when it has one.
 */
package ch.fendenix.tax.common.presentation.cd.items.wizard;

import ch.fendenix.tax.common.presentation.cd.action.ValidateAction;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.Collection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class WValueItem extends AWizardItem implements IValueItem {

	private WizardDisplayInfoDTO.ItemItemDTO item;
	private int style;
	private boolean tableItem;

	public WValueItem(WizardDisplayInfoDTO.ItemItemDTO item, boolean tableItem) {
		this.item = item;
		this.tableItem = tableItem;

		// style 0: enabled, 1: readonly, 2: disabled (state 11: invisible)
		this.style = IValueItem.STYLE_ENABLED;
		// Read-only wins over the state: an item that is read-only and also in the transparent
		// state gets STYLE_DISABLED. The style is not recomputed if the DTO changes later.
		if (item.getReadonly()) {
			style = IValueItem.STYLE_DISABLED;
		} else if (item.getState() == ModelItemDTO.STATE_TRANSPARENT) {
			style = IValueItem.STYLE_TRANSPARENT;
		}
	}

	@Override
	public Object getValue() {
		return this.item.getValue();
	}

	@Override
	public String getRenderedValue() {
		return render(item);
	}

	@Override
	public int getStyle() {
		return style;
	}

	@Override
	public int getColspan() {
		return item.getColspan();
	}

	@Override
	public int getRowspan() {
		return item.getRowspan();
	}

	@Override
	public String getAlign() {
		return item.getAlign();
	}

	@Override
	public int getMaxLength() {
		return item.getMaxlength();
	}

	@Override
	public String getRegularExpression() {
		if (item.getRendererAndInputValidator() != null) {
			return item.getRendererAndInputValidator().getUserInputRegExpPattern();
		} else {
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public int calcLength(final String input) {

		if (item.getRendererAndInputValidator() != null) {
			return item.getRendererAndInputValidator().calcLength(input);
		} else {
			// Without a converter the length is the plain character count, e.g. "abc" gives 3 and
			// null gives 0.
			return (input == null) ? 0 : input.length();
		}

	}

	@Override
	public boolean isValidateIfLeftEmpty() {
		return item.isValidateIfLeftEmpty();
	}

	@Override
	public int getState() {
		return item.getState();
	}

	@Override
	public OptionItemsDTO getOptionItems() {
		return item.getOptionItems();
	}

	@Override
	public void setDefaultValue(String value) {
		AbstractConverter conv = item.getRendererAndInputValidator();
		if (conv != null) {
			// The string is converted with the DTO's option items. If that throws, the stack trace
			// is printed and the DTO keeps its previous value; without a converter the raw string
			// is stored as is.
			try {
				Object convertedValue = conv.getObject(value, item.getOptionItems());
				item.setValue(convertedValue);
			} catch (AbstractConverter.ConvertException e) {
				e.printStackTrace();
			}
		} else {
			item.setValue(value);
		}
	}

	@Override
	public Object getUID() {
		return item.getUniqueItemIdentifier();
	}

	@Override
	public int getType() {
		return item.getType();
	}

	@Override
	public Object getOptionValue() {
		// TAXME: Auswahl des Elementes sollte genutzt werden, nachdem Backend das
		// geliefert hat
		return null;
	}

	@Override
	public Color getForegroundColor() {
		// A color name set on the DTO overrides every style rule and is looked up in the shared
		// color registry. Otherwise the style decides, and table cells show read-only text in
		// GREY_DARK instead of BLACK.
		if (item.getForegroundColor() != null) {
			return GuiUtil.getColorRegistry().get(item.getForegroundColor());
		}
		switch (getStyle()) {
		case IValueItem.STYLE_ENABLED:
			return BLACK;
		case IValueItem.STYLE_DISABLED:
			if (tableItem) {
				return GREY_DARK;
			}
			return BLACK;
		case IValueItem.STYLE_TRANSPARENT:
			return GREY_DARK;
		default:
			break;
		}
		return BLACK;
	}

	@Override
	public Color getBackgroundColor() {
		switch (getStyle()) {
		case IValueItem.STYLE_DISABLED:
			if (tableItem) {
				return WHITE;
			}
			return GREY_LIGHT;
		case IValueItem.STYLE_TRANSPARENT:
			return GREY;
		default:
			// state 2: warning, 4: error
			switch (item.getState()) {
			case ModelItemDTO.STATE_WARNING:
				return YELLOW;
			case ModelItemDTO.STATE_ERROR:
				return RED;
			default:
				if (item.getType() != WizardDisplayInfoDTO.TYPE_BOOLEAN && item.getType() != WizardDisplayInfoDTO.TYPE_RADIO) {
					return WHITE;
				}
				return GREY_LIGHT;
			}
		}
	}

	@Override
	public Font getFont() {
		switch (getStyle()) {
		case IValueItem.STYLE_ENABLED:
		default:
			return GuiUtil.getFontRegistry().get("font.normal");
		case IValueItem.STYLE_DISABLED:
			// Only a read-only item outside a table gets the disabled font; every other case uses
			// the normal font.
			if (tableItem) {
				return GuiUtil.getFontRegistry().get("font.normal");
			}
			else {
				return GuiUtil.getFontRegistry().get("font.disabled");
			}
		case IValueItem.STYLE_TRANSPARENT:
			return GuiUtil.getFontRegistry().get("font.normal");
		}
	}

	@Override
	public void update(String newValue) {
		ValidateAction validateAction = new ValidateAction();
		validateAction.execute(newValue, item);
	}

	@Override
	public Collection getMessages() {
		return item.getMessages();
	}

	@Override
	public boolean hasBorder() {
		// Standalone fields always have a border; table cells only on Linux or macOS.
		return !tableItem || OsSupport.isLinuxOs()|| OsSupport.isMacOs();
		// TAXME: Cell-Borders einfügen auch für Windows
	}

	public WizardDisplayInfoDTO.ItemItemDTO getItem() {
		return item;
	}

	@Override
	public String getShortHelpKey() {
		return item.getShortHelpKey();
	}

	@Override
	public boolean isDynamicWidth() {
		// TAXME: add evaluation if this is necessary
		return false;
	}
}
