/*
 * Menu action bound to Ctrl+F11 whose run() passes the window it was built with to the
 * ToolCommunication singleton, which handles choosing the HTML editor.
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
public class ToolHtmlEditorSetAction extends ActionBase {

	private IToolCommunicationGui callback = null;
	/**
	 * Constructor.
	 */
	public ToolHtmlEditorSetAction(ApplicationWindow window) {
		super("menu.tools.htmlEditorSet", "Ctrl+F11", null);
		// The window must implement IToolCommunicationGui, or this cast throws ClassCastException
		// while the action is being built.
		this.callback = (IToolCommunicationGui) window;
	}


	/** 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		ToolCommunication.getInstance().manageHtmlEditorSet(this.callback);
	}

}
