/*
 * Menu action bound to Ctrl+F10 whose run() hands the window it was built with to the
 * ToolCommunication singleton, which handles HTML editing of the main help.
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
public class ToolEditOnMainHelpAction extends ActionBase {

	private IToolCommunicationGui callback = null;

	/**
	 * Constructor.
	 */
	public ToolEditOnMainHelpAction(ApplicationWindow window) {
		super("menu.tools.editMainHelp", "Ctrl+F10", null);
		// The window must implement IToolCommunicationGui, or this cast throws ClassCastException
		// while the action is being built.
		this.callback = (IToolCommunicationGui) window;
	}


	/** 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		ToolCommunication.getInstance().manageHtmlEditOnMainHelp(this.callback);
	}

}
