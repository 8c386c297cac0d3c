/*
 * Prints a single form in wizard mode. The constructor turns the key string into a FormKey with
 * Mode.WIZARD, and run prints it with this action's configuration. getFormKeys builds a new
 * one-element list on each call, so changes to the returned list do not affect the action.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse ist fuer Actions gedacht, die einen Dokumenten (oder mehrere)
 * erzeugen.
 */
public class WizardPrintAction extends PrintableActionBase {

    private FormKey formKey;

    public WizardPrintAction(String name, String formKey) {
        super(name);
        this.formKey = new FormKey(formKey, Mode.WIZARD);
    }

    public void run() {
        PrintUtilCD.printForms(PrintUtilCD.newPrintRequest().withFormKeys(formKey).withConfiguration(getConfiguration()));
    }


    public List<FormKey> getFormKeys() {
        List<FormKey> list = new ArrayList<FormKey>();
        list.add(formKey);
        return list;
    }

}
