/*
 * Menu action that opens the mandataire info dialog and, if a declaration is open, then calls
 * setValuesToModel.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.InfoMandataireDialog;

import org.eclipse.swt.widgets.Display;

public class UtilInfoMandataireAction extends CaseInitAction {
	
	public UtilInfoMandataireAction() { 
		super("menu.util.info.treuhaender");
	}

	
	@Override
	public void run() {
		// Display.getCurrent() is null off the UI thread, so run must be called there.
		InfoMandataireDialog dlg = new InfoMandataireDialog(Display.getCurrent().getActiveShell());
		dlg.open();
		// Skipped when no declaration is open.
		if (TaxmeController.getInstance().isDeclarationOpen()) {
			setValuesToModel();
		}
	}
	
	
	
}
