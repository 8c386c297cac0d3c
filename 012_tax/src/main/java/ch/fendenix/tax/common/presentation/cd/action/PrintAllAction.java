/*
 * Prints every form of the current session's "print all" set. Each call to run or getFormKeys
 * first recomputes the key list from the controller's session, so the list always reflects the
 * session at that moment rather than at construction. A static flag, shared by all instances, is
 * passed to the print call.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation "Alle Formulare drucken"
 */
public class PrintAllAction extends PrintableActionBase {

    //benoetigt einen savedialog
    static private boolean askForSave = false;
    private List<FormKey> checked = new ArrayList<FormKey>();

    public PrintAllAction() {
        super("label.print.button.alleformulare");
    }

    /**
     * Static, so changing it affects every instance of this action, including ones already
     * created.
     */
    public static void setAskForSave(boolean askForSave) {
        PrintAllAction.askForSave = askForSave;
    }


    public void run() {
        init();
        PrintUtilCD.printForms(PrintUtilCD.newPrintRequest().withFormKeys(checked).withConfiguration(getConfiguration()),
            askForSave);
    }

    /**
     * Collects the print keys of the forms of the "print all forms" run (see
     * PrintUtil.getPrintAllKeys).
     */
    private void init() {
        // Replaces the list on every call; callers of getFormKeys receive whatever list PrintUtil
        // returns.
        checked = PrintUtil.getPrintAllKeys(TaxmeController.getInstance().getTmoCdSession());
    }

    public List<FormKey> getFormKeys() {
        init();
        return checked;
    }
}
