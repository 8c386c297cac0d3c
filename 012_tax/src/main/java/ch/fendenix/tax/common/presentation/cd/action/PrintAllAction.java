package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Navigation "Alle Formulare drucken"
 */
public class PrintAllAction extends ActionBase implements PrintableAction {

    //benoetigt einen savedialog
    static private boolean askForSave = false;
    /**
     * Rebuilt on every run() and getFormKeys() call, so it always reflects the current navigation
     * state rather than a cached selection.
     */
    private List checked = new ArrayList();

    public PrintAllAction() {
        super("label.print.button.alleformulare");
    }

    public static void setAskForSave(boolean askForSave) {
        PrintAllAction.askForSave = askForSave;
    }


    /**
     * The key list is rebuilt first so printing uses the navigation as it is now; askForSave is a
     * static flag shared by all instances.
     */
    public void run() {
        init();
        PrintUtil.printForms(checked, false, askForSave);
    }

    /**
     * Collects print keys only from top-level navigation items whose state is 1 or 2 and whose
     * print state is not 12.
     */
    private void init() {
        checked = new ArrayList();
        List navigationsDTO = TaxmeController.getInstance().getTmoSession().getExpertNavigationItems();
        Iterator iter = navigationsDTO.iterator();
        while (iter.hasNext()) {
            ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO) iter.next();
            // nur Formulare mit Status 1 oder 2, die nicht vom Druck ausgenommen sind (12)
            if ((navigationDTO.getState() != 1
                && navigationDTO.getState() != 2)
                || navigationDTO.getPrintState() == 12) {
                continue;
            }
            addSubItems(navigationDTO, checked);
        }
    }

    /**
     * Only leaves become form keys: an item with a non-null sub-item list contributes nothing
     * itself, even when that list is empty.
     */
    private void addSubItems(ExpertDisplayInfoDTO.NavigationDTO navigationDTO, List items) {
        if (navigationDTO.getSubItems() != null) {
            Iterator iter = navigationDTO.getSubItems().iterator();
            while (iter.hasNext()) {
                ExpertDisplayInfoDTO.NavigationDTO childDTO = (ExpertDisplayInfoDTO.NavigationDTO) iter.next();
                addSubItems(childDTO, items);
            }
        } else {
            // Every leaf gets the print mode 1, unlike the single-form print action, which uses 2.
            PrintUtil.FormKey key =
                new PrintUtil.FormKey(navigationDTO.getAccessKey(),
                    1);
            items.add(key);
        }
    }

    /**
     * Calling this has the side effect of replacing the list that run() would print.
     */
    public List getFormKeys() {
        init();
        return checked;
    }
}
