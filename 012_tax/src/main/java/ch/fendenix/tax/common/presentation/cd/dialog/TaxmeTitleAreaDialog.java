/*
 * Base title-area dialog for the application that gives OK and Cancel translated labels and
 * redraws its shell before closing; SetApplicationPathDialog builds on it.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TaxmeTitleAreaDialog extends TitleAreaDialog {

    public TaxmeTitleAreaDialog(Shell shell) {
        super(shell);
    }

    /* OVERRIDDEN METHODS */

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        createButton(parent, IDialogConstants.OK_ID, Messages.configurableTranslate("label.button.ok"), true);
        // OK is passed true above and so becomes the default button that Enter triggers; Cancel is
        // not.
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.configurableTranslate("label.button.cancel"), false);


    }

    /**
     * Returns the inherited result, which tells the caller whether the shell was actually closed.
     */
    @Override
    public boolean close() {
        getShell().redraw(); // force a redraw before closing
        return super.close();
    }


}
