/*
 * Expert display item that renders nothing and instead triggers a recalculation. Each call to
 * getItemDTO looks up the logic model item stored under the configured key and, if that item is a
 * ModelChangeListener, calls its dataChanged with the request's data model. The item reports
 * itself enabled for every language and mode and has no children, so language or mode never
 * filters it out.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay.items;

import ch.fendenix.tax.common.engine.ModelChangeListener;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertFormDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecalcOnLoadItem extends ExpertFormDisplayModelItem {
    private static final Logger LOG = LoggerFactory.getLogger(RecalcOnLoadItem.class);
    private final String dmk;


    public RecalcOnLoadItem(String dmk) {
        super(null, 0, false);
        this.dmk = dmk;
    }

    @Override
    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext requestContext)
            throws InvalidModelItemKeyException {
        // A missing key only logs an error; the method still returns null, so building the display
        // carries on.
        Object itemObj = requestContext.getLogicModelItems().get(dmk);
        if (itemObj == null) {
            LOG.error("Can't recalculate: no such dmk: {}", dmk);
        } else {
            if (!(itemObj instanceof ModelChangeListener)) {
                LOG.error("Can't recalculate: not a valid instance of ModelChangeListener: {}", dmk);
                return null;
            }
            ModelChangeListener item = (ModelChangeListener) itemObj;
            // Passes the item's own key as the changed key, with null for both values.
            item.dataChanged(requestContext.getDataModel(), dmk, null, null, "false");
        }
        return null;
    }

    @Override
    public boolean isEnabledForLanguage(Locale lang) {
        return true;
    }

    @Override
    public boolean isEnabledForMode(int mode) {
        return true;
    }

    @Override
    public List<? extends ExpertDisplayModelItem> getChildren() {
        return Collections.emptyList();
    }
}
