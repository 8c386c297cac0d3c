package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

/**
 * Class which represents the background action of the menu item "Window resize".
 */
public class UtilWindowResizeAction extends ActionBase {

	/**
	 * Standard constructor which set the name key via the super class.
	 * @see ch.fendenix.tax.common.presentation.cd.action.ActionBase#ActionBase(String)
	 */
	public UtilWindowResizeAction() {
		// Name key for the menu item's properties.
		super("menu.util.window.resize");
	}

	/**
	 * Will be called if the menu item is clicked. The method resize the main window to the default size.
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public void run() {
		// Resets the main application window to its default size.
		TaxmeController.getInstance().getApp().resizeToDefault();
	}
}
