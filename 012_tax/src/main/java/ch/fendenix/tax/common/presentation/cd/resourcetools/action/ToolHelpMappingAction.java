/*
 * Menu action bound to Ctrl+F2 whose run() passes the window it was built with to the help mapping
 * handling of the ToolCommunication singleton.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.action;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.manager.ToolCommunication;

import org.eclipse.jface.window.ApplicationWindow;

/**
 * Erzeugt eine Action mit ihrem Accelerator und allen zugehörigen Actionen
 *
 */
public class ToolHelpMappingAction extends ActionBase {

	private IToolCommunicationGui callback = null;
	/**
	 * Constructor.
	 */
	public ToolHelpMappingAction(ApplicationWindow window) {
		super("menu.tools.helpMapping", "Ctrl+F2", null);
		// The window must implement IToolCommunicationGui, or this cast throws ClassCastException
		// while the action is being built.
		callback = (IToolCommunicationGui)window;
	}


	/** 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		ToolCommunication.getInstance().manageHelpMapping(this.callback);
	}

}
