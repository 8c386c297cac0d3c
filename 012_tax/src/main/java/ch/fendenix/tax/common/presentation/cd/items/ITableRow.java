package ch.fendenix.tax.common.presentation.cd.items;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * One row of an ITableItem; the special empty row is reached through ITableItem.getEmptyRow and is
 * not part of getRows.
 */
public interface ITableRow {

	/**
	 * @return Uniqueid of the Item
	 */
	Object getUID();

	/**
	 * @return if the USer may remove a row
	 * */
	boolean isDeletable();

	/**
	 * @return the Datamodelkey to use when the row get selected
	 * */
	String getDmkTableEntry();

	/**
	 * @return a List of CellInfo
	 * */
	List getCells();

	/**
	 * @return statusIcon for the row
	 */
	Image getStateIcon();

	/**
	 * @return if the Row is the empty row
	 */
	boolean isEmpty();

	/**
	 * @return the parent table to this row
	 */
	ITableItem getTable();

}
