/*
 * Adapts the JFace progress dialog so that its shell title and the Cancel button label come from
 * the application's message bundle. The progress reporting and cancelling behaviour is inherited
 * unchanged.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ProgressMonitorDialog extends org.eclipse.jface.dialogs.ProgressMonitorDialog {

	public ProgressMonitorDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("title.progress.monitor"));
	}

	@Override
	protected void createCancelButton(Composite parent) {
        // The final true makes Cancel the default button. The arrow cursor is created only on the
        // first call and then reused. enableCancelButton is reapplied so the button matches the
        // state stored before it existed.
        cancel = createButton(parent, IDialogConstants.CANCEL_ID,
        		Messages.getString("label.button.cancel"), true);//$NON-NLS-1$
        if (arrowCursor == null) {
            arrowCursor = new Cursor(cancel.getDisplay(), SWT.CURSOR_ARROW);
        }
        cancel.setCursor(arrowCursor);
        setOperationCancelButtonEnabled(enableCancelButton);
	}

}
