/*
 * Prints the declaration. It offers to save, sends a calculation command to the session, and in
 * controller mode 2 touches the whole model and refreshes the controller. If the expert navigation
 * holds exactly one item in state 1 or 2, that form is printed at once. Otherwise GePrintDialog
 * opens.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.GePrintDialog;

import java.util.Collections;
import java.util.List;

public class GePrintAction extends FilePrintAction
{
	public void run() 
	{
		TaxmeController.getInstance().askForSave();

    	// Sends doCalculate to Recapitulation.RecapitulationCommand before the mode check and any
    	// printing, so whatever it computes comes first.
    	TaxmeController.getInstance().getTmoSession().update(
        		Collections.singletonMap("Recapitulation.RecapitulationCommand", new ModelItemDTO("doCalculate")), true);
        TaxmeController ctrl = TaxmeController.getInstance();
        if(ctrl.getMode()==2)
        {
        	ctrl.getTmoSession().touchCompleteModel();
        	ctrl.update();
        }
        //With a single navigation item, print that form directly
        List navItems=TaxmeController.getInstance().getTmoSession().getExpertNavigationItems();
        if(navItems.size()==1)
        {
        	ExpertDisplayInfoDTO.NavigationDTO navigationDTO=(ExpertDisplayInfoDTO.NavigationDTO)navItems.get(0);
        	// Any other state, or a navigation list of any other size, falls through to the dialog
        	// below.
        	if(navigationDTO.getState()==1||navigationDTO.getState()==2)
        	{
        		// Prints just that form by its access key, then returns without opening the
        		// dialog.
        		PrintUtil.FormKey key=new PrintUtil.FormKey(navigationDTO.getAccessKey(),1);
        		PrintUtil.printForms(Collections.singletonList(key),false);
        		return;
        	}
        }
		GePrintDialog dlg = new GePrintDialog(TaxmeController.getInstance().getShell());
		dlg.open();
	}
}
