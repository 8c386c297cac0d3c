/*
 * Wizard "next" action: it validates the form item set through setFormItemDTO and moves to the
 * wizard's next key only if validation produced no new messages.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

/**
 * ButtonNextAction.
 */
public class ButtonNextAction extends ActionBase {

    private WizardDisplayInfoDTO.FormItemDTO formItemDTO = null;

    public ButtonNextAction() {
        // The "ARROW_RIGHT" shortcut has no "Ctrl", so the macOS replacement in ActionBase leaves
        // it unchanged.
        super("button.next", "ARROW_RIGHT", null);
    }

    public void setFormItemDTO(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
        this.formItemDTO = formItemDTO;
    }

    @Override
    public void run() {
        ValidateAction validateAction = new ValidateAction();
        validateAction.execute(formItemDTO);
        // New validation messages keep the user on the current form.
        if (TaxmeController.getInstance().hasCurrentWizardFormNewMessages()) {
            return;
        }
        String newDMK = TaxmeController.getInstance().getWizardDisplayInfoDTO().getNextKey();
        TaxmeController.getInstance().setDataModelKey(newDMK);
    }

}
