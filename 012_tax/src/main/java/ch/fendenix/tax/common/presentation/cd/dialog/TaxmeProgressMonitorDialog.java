/*
 * Runs the standard JFace progress monitor dialog but takes its shell title and cancel button
 * label from translated message keys.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TaxmeProgressMonitorDialog extends ProgressMonitorDialog {

    public TaxmeProgressMonitorDialog(Shell shell) {
        super(shell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.configurableTranslate("title.progress.monitor"));
    }

    @Override
    protected void createCancelButton(Composite parent) {
        // Same as the inherited cancel button, but with a translated label

        // the cancel button
        cancel = createButton(parent, IDialogConstants.CANCEL_ID, Messages.configurableTranslate("label.button.cancel"), true);

        // The cursor is created only once and reused when the cancel button is built again.
        if (arrowCursor == null) {
            arrowCursor = new Cursor(cancel.getDisplay(), SWT.CURSOR_ARROW);
        }

        cancel.setCursor(arrowCursor);
        // Applies the inherited enableCancelButton flag, so the button is enabled only when the
        // running operation allows cancelling.
        setOperationCancelButtonEnabled(enableCancelButton);
    }

}
