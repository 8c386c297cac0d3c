/*
 * Button command that asks the model for a recalculation: it writes the value "doCalculate" at the
 * button's value key, then refreshes the controller. init does nothing.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * ButtonRecalculateAction.
 */
public class ButtonRecalculateAction implements ButtonCommand {

    @Override
    public void init(IButtonItem buttnDTO) {
        // do nothing
    }

    @Override
    public void execute(IButtonItem buttonDTO) {
        Map changes = new HashMap();
        // The request is written under getValueDmk, while the valor search command uses
        // getCommandDmk.
        changes.put(buttonDTO.getValueDmk(), new ModelItemDTO("doCalculate"));
        String dmk = TaxmeController.getInstance().getDataModelKey();
        // The update is sent with the key of the form currently shown, and the controller refresh
        // that follows makes the form show the result.
        TaxmeController.getInstance().getTmoSession().update(changes, true, true, dmk);
        TaxmeController.getInstance().update();
    }
}
