/*
 * Link that leaves the wizard. It commits the current input on macOS, validates the form item set
 * through setFormItemDTO, and switches the controller to mode 2 only when validation produced no
 * new messages.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.SWT;

/**
 * Link: Wizard verlassen und zum Formular zurückkehren.
 */
public class ExitWizardLinkAction extends ActionBase {

    private WizardDisplayInfoDTO.FormItemDTO formItemDTO = null;

    public ExitWizardLinkAction() {
        super("label.button.zurueck.form", null, null);
    }

    public void setFormItemDTO(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
        this.formItemDTO = formItemDTO;
    }

    @Override
    public void run() {
        // Moving the focus on makes the field being edited give up its value before the
        // validation.
        if (OsSupport.isMacOs()) {
            // move focus on so the current input is committed
            TaxmeController.getInstance().getShell().traverse(SWT.TRAVERSE_TAB_NEXT);
        }
        ValidateAction validateAction = new ValidateAction();
        validateAction.execute(formItemDTO);
        if (TaxmeController.getInstance().hasCurrentWizardFormNewMessages()) {
            return;
        }
        // Reached only when validation produced no new messages.
        TaxmeController.getInstance().setMode(2);
    }

}
