/*
 * Table "delete" action: it deletes the first selected row from the session by its entry key, then
 * refreshes the controller. A question is asked first only when a message key was given.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * ButtonDeleteAction.
 */
public class ButtonDeleteAction extends ActionBase {

    /**
     * Null means the row is deleted without a question.
     */
    private String confirmMsgKey;

    /**
     * The key is passed to Messages for the text of the confirmation dialog.
     */
    public ButtonDeleteAction(String warningMsgKey) {
        super("label.button.delete");
        this.confirmMsgKey = warningMsgKey;
    }

    public ButtonDeleteAction() {
        this(null);
    }

    /**
     * @return the message key of the question before deleting, null if none is asked
     */
    protected String getConfirmMsgKey() {
        return confirmMsgKey;
    }

    @Override
    public void run(Object data) {
        TableViewer tableViewer = (TableViewer) data;
        StructuredSelection selection = (StructuredSelection) tableViewer.getSelection();
        // With no row selected, nothing is asked or deleted.
        if (selection.isEmpty()) {
            return;
        }
        // A "no" in the dialog returns before anything is deleted.
        if (confirmMsgKey == null) {
            // no confirm nescessary
        } else {
            if (!DialogUtil.showConfirmDialog(Messages.getString(confirmMsgKey))) {
                return;
            }
        }
        // Only the first selected row is deleted, even when several are selected.
        ITableRow rowItemDTO = (ITableRow) selection.getFirstElement();
        String toDelete = rowItemDTO.getDmkTableEntry();
        TaxmeController.getInstance().getTmoSession().delete(toDelete);
        // Refreshes the controller so it reflects the deletion.
        TaxmeController.getInstance().update();
    }
}
