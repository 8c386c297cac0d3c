package ch.fendenix.tax.common.presentation.cd.items;

import org.eclipse.swt.graphics.Image;

/**
 * All Information about a Button element for the GUI
 */
public interface IButtonItem extends IItem {
	/**
	 * @return the id of a nls-key to get the button text from
	 */
	String getNameKey();

	/**
	 * @return the icon for the button
	 */
	Image getIcon();

	/**
	 * @return the uri to access to register as a linked data resource element
	 */
	String getUri();

	/**
	 * @return TRUE if the button is enabled/disabled
	 */
	boolean isEnabled();

	/**
	 * @return the command called when the button is pressed
	 */
	String getCommandDmk();

	/**
	 * @return the valueDmk for the command
	 */
	String getValueDmk();

	/**
	 * @return String with the target for the button
	 */
	String getTarget();
}
