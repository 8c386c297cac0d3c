package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.dialog.PrintDialog;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Collections;
import java.util.List;

/**
 * As a ButtonCommand, this can also be triggered from a form button. execute simply delegates to
 * run.
 */
public class FilePrintAction extends ActionBase implements ButtonCommand
{
    public FilePrintAction()
    {
        super("menu.file.print", "Ctrl+P", "icon.menu.file.print");
    }

    /**
     * A print action of an application with its own label, shortcut and icon.
     */
    public FilePrintAction(String name, String shortcut, String iconName)
    {
        super(name, shortcut, iconName);
    }

    @Override
    public void run () {
        TaxmeController ctrl = TaxmeController.getInstance();
        // In expert mode the whole model is touched and the view refreshed before printing. This
        // way the navigation items read below reflect the complete model.
        if (ctrl.getMode() == Mode.EXPERT) {
            ctrl.getTmoSession().touchCompleteModel();
            ctrl.update();
        }

        PrintableAction printAction = getPrintAction();
        if (printAction != null) {
            List<FormKey> keys = printAction.getFormKeys();
            // A null or empty selection prints nothing.
            if (keys != null && !keys.isEmpty()) {
                PrintUtilCD.printForms(PrintUtilCD.newPrintRequest()
                    .withFormKeys(keys)
                    .withConfiguration(printAction.getConfiguration()));
            }
        }
    }

    /**
     * The forms to print: a single printable form directly, otherwise the ones chosen in the print
     * dialog; null if nothing is to be printed. An application's print action may choose them
     * itself.
     */
    protected PrintableAction getPrintAction() {
        ExpertDisplayInfoDTO.NavigationDTO navigationDTO;
        List navItems = TaxmeController.getInstance().getTmoSession().getExpertNavigationItems();
        // a single printable form is printed directly, otherwise the print dialog is shown
        if (navItems.size() == 1 && (
                (navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO) navItems.get(0)).getState() == ModelItemDTO.STATE_OK ||
                navigationDTO.getState() == ModelItemDTO.STATE_WARNING))
        {
            final FormKey key = new FormKey(navigationDTO.getAccessKey(), Mode.EXPERT);
            return new PrintableAction() {
                public List<FormKey> getFormKeys() {
                    return Collections.singletonList(key);
                }
            };
        } else {
            PrintDialog dlg = new PrintDialog(TaxmeController.getInstance().getShell());
            dlg.open();
            return dlg.getPrintAction();
        }
    }

    /**
     * ButtonCommand requires init, but printing needs no per-button setup.
     */
    public void init(IButtonItem buttonDTO) {
        // nothing to do
    }

    public void execute(IButtonItem buttonDTO) {
        run();
    }
}
