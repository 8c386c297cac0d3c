package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;

/**
 * Base interface for commands being executed by a button press.
 *
 *
 * @see ButtonCommands
 */
public interface ButtonCommand {

	/**
	 * Initializes the command on the widgets creation phase, for example
	 * setting the image, tooltip etc.
	 *
	 * @param item
	 *            the button item containing the UI elements
	 */
	void init(IButtonItem item);

	/**
	 * Executes the command/action.
	 *
	 *@param item the button UI element holding widget items
	 */
	void execute(IButtonItem item);
}
