/*
 * Button command for a valor search. On init it makes sure the model holds a touched empty value
 * at the button's command key; on execute it writes "doSearch" there and refreshes the controller.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * ButtonValorSearchAction.
 */
public class ButtonValorSearchAction implements ButtonCommand {

    @Override
    public void init(IButtonItem buttnDTO) {
        TaxmeController ctrl = TaxmeController.getInstance();
        DvbTaxCdSession session = ctrl.getTmoSession();
        // Reads the value currently stored at the command key; it may be absent.
        ModelItemDTO mi = session.getDataModel().get(buttnDTO.getCommandDmk());
        if (mi != null) {
            // If the model already holds an empty value there, nothing is written, so repeated
            // init calls send no update.
            if ("".equals(mi.getValue())) {
                return;
            }
        }
        // Reached when the value is absent or not empty: for example, a stored "doSearch" is
        // replaced by an empty value marked as touched.
        mi = new ModelItemDTO("");
        mi.setTouched();
        Map changes = new HashMap();
        changes.put(buttnDTO.getCommandDmk(), mi);
        session.update(changes, true, true, ctrl.getDataModelKey());
    }

    @Override
    public void execute(IButtonItem buttonDTO) {
        Map changes = new HashMap();
        // Same pattern as the recalculation command, but with the value "doSearch" at the command
        // key instead of the value key.
        changes.put(buttonDTO.getCommandDmk(), new ModelItemDTO("doSearch"));
        String dmk = TaxmeController.getInstance().getDataModelKey();
        TaxmeController.getInstance().getTmoSession().update(changes, true, true, dmk);
        TaxmeController.getInstance().update();
    }
}
