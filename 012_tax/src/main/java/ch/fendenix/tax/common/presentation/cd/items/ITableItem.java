package ch.fendenix.tax.common.presentation.cd.items;

import java.util.List;
import java.util.Map;

/**
 * Information for a Table
 */
public interface ITableItem extends IItem {


	/**
	 * @return the NLSkey for the header of the table
	 */
	String getTitleKey();

	/**
	 * @return the alignment for the table. one of left, right, center
	 */
	String getAlign();

	/**
	 * @return if the table is Visible
	 */
	boolean isVisible();

	/**
	 * @return if the table is editable
	 */
	boolean isEditable();

	/**
	 * Kept separate from isEditable; the expert implementation reads this from a separate flag of
	 * the table.
	 */
	boolean isReadOnly();

	/**
	 * @return if the table should display the status as first column
	 */
	boolean isFirstColumnStatus();

	/**
	 * @return if the column headers should be dislayed
	 **/
	boolean isHeaderVisible();

	/**
	 * @return if the Element has Multiline or one line values
	 */
	boolean isVariableHeight();

	/**
	 * @return how big rows shout be in Pixel
	 */
	int getRowHeigth();

	/**
	 * @return a List of ITableColumn
	 * */
	List getColdefs();

	/**
	 * @return a List of ITableRow
	 * */
	List getRows();

	/**
	 * @return the special empty Row
	 * */
	ITableRow getEmptyRow();

	/**
	 * @return if it is an enhanced table where columns have values in the body
	 */
	boolean isEnhanced();

	/**
	 * @return if there is a button, a button-cell, this is the datamodelkey for it execute the action
	 */
	String getTableDmk();

	/**
	 *
	 * Apply field based sorting to a table
	 *
	 * @param tableSorts Map Map with the sorts for displayed columns, key = ColumnID, value = sortObject
	 */
	void applySorts(Map tableSorts);

}
