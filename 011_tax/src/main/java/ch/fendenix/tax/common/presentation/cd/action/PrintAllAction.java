/*
 * Prints all forms in one call. For each top-level navigation entry with state 1 or 2, it collects
 * a form key for every leaf below it and hands the whole list to PrintUtil. addSubItems walks each
 * subtree depth first, so keys appear in navigation order.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Alle Formulare drucken.
 *
 */
public class PrintAllAction extends ActionBase {

    /**
     * Static, so a value set once applies to every later print-all run by any instance; defaults
     * to false.
     */
    private static boolean askForSave = false;

    public PrintAllAction() {
        super("label.print.button.alleformulare");
    }

    public static void setAskForSave(boolean askForSave) {
        PrintAllAction.askForSave = askForSave;
    }

    @Override
    public void run() {
        List checked = new ArrayList();

        List/* <NavigationDTO> */navigationsDTO = TaxmeController.getInstance().getTmoSession()
                .getExpertNavigationItems();
        for (Iterator iter = navigationsDTO.iterator(); iter.hasNext();) {
            ExpertDisplayInfoDTO.NavigationDTO navigationDTO = (ExpertDisplayInfoDTO.NavigationDTO) iter.next();
            // Top-level entries with any other state are skipped together with their whole
            // subtree.
            if ((navigationDTO.getState() == 1)
                    || (navigationDTO.getState() == 2)) {
                addSubItems(navigationDTO, checked);
            }
        }

        // The list is passed even when empty, for example when no top-level entry has state 1 or
        // 2.
        PrintUtil.printForms(checked, false, askForSave);
    }

    /**
     * trägt für die untergeordneten Positionen den FormKey in items
     *
     * @param items
     *            aktuelle List der FormKeys, an die navigationDTO angehängt wird
     */
    private void addSubItems(ExpertDisplayInfoDTO.NavigationDTO navigationDTO, List items) {
        // Any non-null sub-item list, even an empty one, marks an inner node that adds no key
        // itself. Example: A with children B (no sub-items) and C, where C has child D, yields
        // keys for B and D.
        if (navigationDTO.getSubItems() != null) {
            for (Iterator iter = navigationDTO.getSubItems().iterator(); iter.hasNext();) {
                ExpertDisplayInfoDTO.NavigationDTO childDTO = (ExpertDisplayInfoDTO.NavigationDTO) iter.next();
                addSubItems(childDTO, items);
            }
        } else {

            // Each leaf's access key is paired with the fixed second value 1.
            PrintUtil.FormKey key = new PrintUtil.FormKey(navigationDTO.getAccessKey(), 1);
            items.add(key);
        }
    }
}
