/*
 * Menu action bound to Ctrl+F3 whose run() passes the window it was built with to the help index
 * handling of the ToolCommunication singleton.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.action;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.manager.ToolCommunication;

import org.eclipse.jface.window.ApplicationWindow;

public class ToolHelpIndexAction extends ActionBase {
	private IToolCommunicationGui callback = null;
	/**
	 * Constructor.
	 */
	public ToolHelpIndexAction(ApplicationWindow window) {
		super("menu.tools.index", "Ctrl+F3", null);
		// A window that does not implement IToolCommunicationGui makes this cast throw
		// ClassCastException.
		this.callback = (IToolCommunicationGui) window;
	}


	/** 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		ToolCommunication.getInstance().manageHelpIndex(this.callback);
	}

}
