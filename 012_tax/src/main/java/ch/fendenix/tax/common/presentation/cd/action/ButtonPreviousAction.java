/*
 * Wizard "previous" action: it validates the form item set through setFormItemDTO and moves to the
 * wizard's previous key only if validation produced no new messages.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

/**
 * ButtonPreviousAction.
 */
public class ButtonPreviousAction extends ActionBase {

    private WizardDisplayInfoDTO.FormItemDTO formItemDTO = null;

    public ButtonPreviousAction() {
        // The "ARROW_LEFT" shortcut contains no "Ctrl", so it is the same on every platform.
        super("label.button.previous", "ARROW_LEFT", null);
    }

    public void setFormItemDTO(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
        this.formItemDTO = formItemDTO;
    }

    @Override
    public void run() {
        ValidateAction validateAction = new ValidateAction();
        validateAction.execute(formItemDTO);
        if (TaxmeController.getInstance().hasCurrentWizardFormNewMessages()) {
            // New validation messages keep the user on the current form.
            return;
        }
        String newDMK = TaxmeController.getInstance().getWizardDisplayInfoDTO().getPrevKey();
        TaxmeController.getInstance().setDataModelKey(newDMK);
    }
}
