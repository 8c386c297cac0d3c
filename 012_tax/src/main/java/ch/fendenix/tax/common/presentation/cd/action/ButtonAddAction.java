/*
 * Table "add" action: it takes a model snapshot, then moves the form to the table's empty row
 * entry so the user fills in a new row.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.ITableItem;

import org.eclipse.jface.viewers.TableViewer;

/**
 * ButtonAddAction.
 */
public class ButtonAddAction extends ActionBase {

    public ButtonAddAction() {
        super("label.button.add");
    }

    @Override
    public void run(Object data) {
        TableViewer tableViewer = (TableViewer) data;
        // Taken before anything else, so a cancel on the entry form can return to the state before
        // the add through backtoModelSnapshot.
        TaxmeController.getInstance().createModelSnapshot();
        ITableItem o = (ITableItem) tableViewer.getInput();
        // If the table has no empty row, only the snapshot is taken and the form stays where it
        // is.
        if (o.getEmptyRow() != null) {
            TaxmeController.getInstance().setDataModelKey(o.getEmptyRow().getDmkTableEntry());
        }
    }

}
