package ch.fendenix.tax.common.presentation.cd.items;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.Collection;

import org.eclipse.swt.graphics.Font;

public interface IValueItem extends IItem {

	/**
	 * type of valueItem
	 */
	int TYPE_TEXT = 0;
	/**
	 * The type codes are not contiguous; TYPE_HIDDEN is 100, so the values must not be used as
	 * array indices.
	 */
	int TYPE_RADIOGROUP = 1;
	int TYPE_COMBOBOX = 2;
	int TYPE_CHECKBOX = 3;
	/**
	 * The expert table cells pass the column type straight through, so these codes must match the
	 * values delivered in the transfer objects.
	 */
	int TYPE_HIDDEN = 100;


	/**
	 * ELabelCellItem returns STYLE_DISABLED.
	 */
	int STYLE_ENABLED = 0;
	int STYLE_DISABLED = 1;
	int STYLE_TRANSPARENT = 2;
	int STYLE_LABEL = 3;


	/**
	 * @return current type to render the value
	 */

	int getType();

	/**
	 * the current value to display
	 * */
	Object getValue();

	/**
	 * Default-Value for the element. E.g. the Model Name for CarElement.
	 */
	void setDefaultValue(String value);

	/**
	 * @param newValue the new value from user input
	 */
	void update(String newValue);

	/**
	 * @return Value for the GUI as formatted string, e.g. in a Taxme Renderer
	 */

	String getRenderedValue();

	/**
	 * @return Regular expression to use for validating the user-input
	 */
	String getRegularExpression();

	/**
	 * @return the Maximum length allowed
	 */
	int getMaxLength();
	/**
	 * counts the required space to store the input. For sone datatypes this might be more than the actual
	 * string-length
	 */
	int calcLength(String input);

	/**
	 * @return the alignment for the value. one of left, right, center
	 */
	String getAlign();

	/**
	 * @return the Font to use
	 */
	Font getFont();

	/**
	 * @return List of ItemMessages
	 * */
	Collection getMessages();

	/**
	 * @return if an empty value produces an error
	 */
	boolean isValidateIfLeftEmpty();


	/**
	 * @return if the page, the Item is on, has a border
	 */
	boolean hasBorder();

	/**
	 * @return the option-values for the user to select. Only used Client-Side, if renderAs is RenderAsComboBox or RenderAsRadioButtons
	 */
	OptionItemsDTO getOptionItems();

	/**
	 * @return the Milis/Taxwert for the optionItems selected.
	 */
	Object getOptionValue();


	/**
	 * the style to use for the item. One of STYLE_ENABLED, STYLE_DISABLED, STYLE_TRANSPARENT, STYLE_LABEL
	 */
	int getStyle();

	/**
	 * the state set for the element. see DisplayStateValues
	 */
	int getState();

	/**
	 * @return the NLSkey for the shorthelptext of the Item or null if no short-helptext exists
	 */
	String getShortHelpKey();

	/**
	 * @return true if the Size of the item can change based on Usersettings or result of Business-logic.
	 */
	boolean isDynamicWidth();
}
