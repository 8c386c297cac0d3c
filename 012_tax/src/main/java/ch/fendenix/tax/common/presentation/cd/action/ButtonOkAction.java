/*
 * Wizard "OK" action: it validates the current form item and, if no new messages appear, leaves
 * the form. A table entry goes to its editOut key, and any other form goes to the wizard's back
 * key.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.SWT;

/**
 * ButtonOkAction.
 */
public class ButtonOkAction extends ActionBase {

    private WizardDisplayInfoDTO.FormItemDTO formItemDTO = null;

    public ButtonOkAction() {
        super("label.button.ok", null, null);
    }

    public void setFormItemDTO(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
        this.formItemDTO = formItemDTO;
    }

    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void run() {
        // Moving the focus on makes the field being edited give up its value, so that value is
        // included in the validation below.
        if (OsSupport.isMacOs()) {
            // move focus on so the current input is committed
            TaxmeController.getInstance().getShell().traverse(SWT.TRAVERSE_TAB_NEXT);
        }
        ValidateAction validateAction = new ValidateAction();
        validateAction.execute(formItemDTO);
        if (TaxmeController.getInstance().hasCurrentWizardFormNewMessages()) {
            // New validation messages keep the form open.
            return;
        }
        String newDMK = null;
        // The target is chosen from the controller's current form item rather than from the field
        // set by setFormItemDTO.
        if (TaxmeController.getInstance().getWizardDisplayInfoDTO().getFormItemDTO().getIsTableEntry()) {
            newDMK = TaxmeController.getInstance().getWizardDisplayInfoDTO().getFormItemDTO().getEditOut();
        } else {
            newDMK = TaxmeController.getInstance().getWizardDisplayInfoDTO().getBackKey();
        }
        TaxmeController.getInstance().setDataModelKey(newDMK);
    }

}
