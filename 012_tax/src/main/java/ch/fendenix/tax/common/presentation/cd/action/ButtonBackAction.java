/*
 * Wizard "back" action: it validates the form item set in the constructor and moves to the
 * wizard's back key only if validation produced no new messages.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

/**
 * ButtonBackAction.
 */
public class ButtonBackAction extends ActionBase {

    private WizardDisplayInfoDTO.FormItemDTO formItemDTO = null;

    public ButtonBackAction(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
        super("label.button.back");
        this.formItemDTO = formItemDTO;
    }

    @Override
    public void run() {
        ValidateAction validateAction = new ValidateAction();
        validateAction.execute(formItemDTO);
        // Any new message from the validation keeps the user on the current form so the messages
        // can be seen.
        if (TaxmeController.getInstance().hasCurrentWizardFormNewMessages()) {
            return;
        }
        String newDMK = TaxmeController.getInstance().getWizardDisplayInfoDTO().getBackKey();
        TaxmeController.getInstance().setDataModelKey(newDMK);
    }

}
