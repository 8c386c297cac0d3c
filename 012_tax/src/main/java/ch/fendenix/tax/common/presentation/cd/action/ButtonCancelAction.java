/*
 * Cancel action: it returns the model to the last snapshot, such as the one taken by the table add
 * and edit actions.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

/**
 * ButtonCancelAction .
 */
public class ButtonCancelAction extends ActionBase {

    private WizardDisplayInfoDTO.FormItemDTO formItemDTO = null;

    public ButtonCancelAction() {
        super("label.button.cancel");
    }

    public void setFormItemDTO(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
        this.formItemDTO = formItemDTO;
    }

    @Override
    public void run() {
        // setFormItemDTO must be called before run, since the form item is read here. A table
        // entry is reverted without asking; any other form first asks for confirmation, and a "no"
        // leaves the model unchanged.
        if (!formItemDTO.getIsTableEntry()) {
            if (DialogUtil.showConfirmDialog(Messages.getString("message.confirm.cancel"))) {
                TaxmeController.getInstance().backtoModelSnapshot();
            }
        } else {
            TaxmeController.getInstance().backtoModelSnapshot();

        }
    }

}
