/*
 * Table "edit" action: it takes a model snapshot, then moves the form to the entry key of the
 * first selected row.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * ButtonEditAction.
 */
public class ButtonEditAction extends ActionBase {

    public ButtonEditAction() {
        super("label.button.edit");
    }

    @Override
    public void run(Object data) {
        TableViewer tableViewer = (TableViewer) data;
        // The snapshot is taken before the selection check, so it is taken even when no row is
        // selected and nothing else happens.
        TaxmeController.getInstance().createModelSnapshot();
        StructuredSelection selection = (StructuredSelection) tableViewer.getSelection();
        if (selection.isEmpty()) {
            return;
        }
        // With several rows selected, only the first one is opened.
        ITableRow rowItemDTO = (ITableRow) selection.getFirstElement();
        String newDMK = rowItemDTO.getDmkTableEntry();
        TaxmeController.getInstance().setDataModelKey(newDMK);
    }
}
