/*
 * Button command that works through the session data model. The button's command key names a model
 * item; init resets that item to an empty, touched value, and execute writes a search request
 * there. Each change is passed to the session update together with the controller's data model
 * key.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.bd.TmoSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Action, der auf einem Button mit dem ValorCode verlinkt ist.
 *
 */
public class ButtonValorSearchAction implements ButtonCommand {

    @Override
    public void init(IButtonItem buttnDTO) {
        TaxmeController ctrl = TaxmeController.getInstance();
        TmoSession session = ctrl.getTmoSession();
        ModelItemDTO mi = (ModelItemDTO) session.getDataModel().get(buttnDTO.getCommandDmk());

        // init returns early only if the item exists and already holds the empty string; a missing
        // item or any other value is replaced by a new touched empty item.
        if (mi != null && "".equals(mi.getValue())) {
            return;
        }
        mi = new ModelItemDTO("");
        mi.setTouched();
        // Only the button's own key is sent, in an immutable single-entry map.
        Map changes = Collections.singletonMap(buttnDTO.getCommandDmk(), mi);

        session.update(changes, true, true, ctrl.getDataModelKey());
    }

    @Override
    public void execute(IButtonItem buttonDTO) {
        // Suche über die Session anstossen
        Map changes = new HashMap();
        // The value "doSearch" under the command key is the request; the controller update runs
        // only after the session has processed it.
        changes.put(buttonDTO.getCommandDmk(), new ModelItemDTO("doSearch"));

        String dmk = TaxmeController.getInstance().getDataModelKey();

        TaxmeController.getInstance().getTmoSession().update(changes, true, true, dmk);
        TaxmeController.getInstance().update();
    }
}
