/*
 * Prints a fixed set of forms. The constructor copies the given raw list into its own typed list,
 * casting each element to FormKey, so a non-FormKey element fails at construction. run sends that
 * list to PrintUtilCD without a configuration or save flag.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.FormKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Diese Klasse ist fuer Actions gedacht, die einen Dokumenten (oder mehrere)
 * erzeugen.
 */
public class WizardMultiPrintAction extends ActionBase {

    private List<FormKey> formKeys = new ArrayList<FormKey>();

    public WizardMultiPrintAction(List formKeyList) {
        super(null);
        Iterator iter = formKeyList.iterator();
        while (iter.hasNext()) {
            formKeys.add((FormKey) iter.next());
        }
    }

    public void run() {
        PrintUtilCD.printForms(PrintUtilCD.newPrintRequest().withFormKeys(formKeys));
    }

}
