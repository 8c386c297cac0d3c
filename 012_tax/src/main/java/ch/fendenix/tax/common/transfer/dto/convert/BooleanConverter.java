/*
 * Turns text into a Boolean and renders Booleans as translated labels on screen. For printing it
 * uses either translated print labels or an X mark, depending on printLabel.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

public class BooleanConverter extends AbstractConverter {

	private static final long serialVersionUID = 3690473610909268018L;

	/**
	 * Fixed at construction and false by default, which makes printing show X or a blank instead
	 * of labels.
	 */
	private boolean printLabel;

	public BooleanConverter() {
		this(false);
	}

	public BooleanConverter(boolean printLabel) {
		this.printLabel = printLabel;
	}

	/**
	 * Never returns null: only a case-insensitive 'true' gives TRUE, while null, empty or any
	 * other text gives FALSE.
	 */
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		Boolean result = Boolean.FALSE;
		if ("true".equalsIgnoreCase(s))
			result = Boolean.TRUE;
		return result;
	}

	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		return renderLabel(o, locHelper, "label.ja", "label.nein");
	}

	private String renderLabel(Object o, LocalizationHelper locHelper, String trueKey, String falseKey) {
		if (o == null) {
			return "";
		}
		// Any failure while translating, such as a null locHelper, falls back to the value's
		// toString.
		try {
			if (o instanceof Boolean) {
				if (((Boolean) o).booleanValue()) {
					return locHelper.translate(trueKey, null);
				} else {
					return locHelper.translate(falseKey, null);
				}
			} else {
				return o.toString();
			}
		} catch (Exception e) {
			return o.toString();
		}
	}
	
	public String getRenderedValueToPrint(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}
		if (printLabel) {
			return renderLabel(o, locHelper, "label.print.ja", "label.print.nein");
		} else {
			if (o instanceof Boolean) {
				if (((Boolean) o).booleanValue()) {
					return "X";
				} else {
					return " ";
				}
			} else {
				// Non-Boolean values print as a blank here, whereas the screen rendering shows
				// their text.
				return " ";
			}
		}
	}

}
