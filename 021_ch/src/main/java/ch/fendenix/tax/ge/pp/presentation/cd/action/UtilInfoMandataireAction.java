/*
 * Menu action that shows InfoMandataireDialog on every run, without CaseInitAction's first-start
 * check, and calls the inherited setValuesToModel only when a declaration is open.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.InfoMandataireDialog;

import org.eclipse.swt.widgets.Display;

public class UtilInfoMandataireAction extends CaseInitAction
{
	public UtilInfoMandataireAction()
	{
		super("menu.util.info.treuhaender");
	}
	
	public void run()
	{
		InfoMandataireDialog dlg = new InfoMandataireDialog(Display.getCurrent().getActiveShell());
		dlg.open();
		if(TaxmeController.getInstance().isDeclarationOpen())
			setValuesToModel();
	}
}
