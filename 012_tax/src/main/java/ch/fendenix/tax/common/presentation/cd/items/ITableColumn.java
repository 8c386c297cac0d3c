package ch.fendenix.tax.common.presentation.cd.items;

/**
 * Definition of a single table column as the GUI needs it; the width is given as a string, not as
 * an int.
 */
public interface ITableColumn {
	/**
	 * @return Uniqueid of the Item
	 */
	Object getUID();

	/**
	 * @return the alignment for the column. one of left, right, center
	 */
	String getAlign();

	/**
	 * @return the NLSkey for the header of the element
	 */
	String getHeaderKey();

	/**
	 * @return persent-value to use for width
	 * */
	String getWidth();
}
