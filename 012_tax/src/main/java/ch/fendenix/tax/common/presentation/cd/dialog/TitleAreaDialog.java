/*
 * Base class for the application's title-area dialogs. It replaces the default button bar with OK
 * and Cancel buttons whose labels come from the message bundle, with OK as the default. It redraws
 * the shell just before closing.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TitleAreaDialog extends org.eclipse.jface.dialogs.TitleAreaDialog {

	public TitleAreaDialog(Shell shell) {
		super(shell);
	}

    /**
     * OK_ID and CANCEL_ID route presses to the inherited okPressed and cancelPressed, which
     * subclasses override.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
                Messages.getString("label.button.ok"), true);//$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID,
                Messages.getString("label.button.cancel"), false);//$NON-NLS-1$
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#close()
     */
    public boolean close()
    {
    	getShell().redraw();
    	return super.close();
    }
}
