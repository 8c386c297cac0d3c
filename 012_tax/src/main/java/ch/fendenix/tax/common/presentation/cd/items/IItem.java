package ch.fendenix.tax.common.presentation.cd.items;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Base information for all Elements
 */
public interface IItem {

	/**
	 * @return Uniqueid of the Item
	 */
	Object getUID();

	/**
	 * @return if the item has to be moved or put on the background
	 */
	boolean isMoveToForeground();

	/**
	 * @return how many columns the item should use
	 */
	int getColspan();

	/**
	 * @return how many rows the element should use
	 */
	int getRowspan();

	/**
	 * @return the background color as a SWT Color
	 */
	Color getBackgroundColor();

	/**
	 * @return Foreground color
	 */
	Color getForegroundColor();

	/**
	 * @return the bounds to place the the Item for the Layout
	 */
	Rectangle getBounds();
}
