package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.util.PrintUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Diese Klasse ist fuer Actions gedacht, die einen Dokumenten (oder mehrere)
 * erzeugen.
 */
public class WizardPrintAction extends ActionBase implements PrintableAction {

    private PrintUtil.FormKey formKey;

    public WizardPrintAction(String name, String formKey) {
        super(name);
        // Single-form prints use mode 2, unlike mode 1 used by PrintAllAction.
        this.formKey = new PrintUtil.FormKey(formKey, 2);
    }

    public void run() {
        PrintUtil.printForms(Collections.singletonList(formKey), false);
    }


    /**
     * Returns a new mutable list on every call, so callers cannot change the stored key.
     */
    public List getFormKeys() {
        List list = new ArrayList();
        list.add(formKey);
        return list;
    }

}
