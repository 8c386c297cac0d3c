/*
 * Modal dialog that shows an HTML page from the local config folder in an embedded browser, with a
 * checkbox below it whose state is copied into receiptSelected each time the user toggles it. The
 * caller opens the dialog and, once it closes, reads isReceiptSelected. The button bar has a
 * Cancel-coded button and a default OK-coded button, both labelled from the message bundle.
 */
package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;

import java.io.File;
import java.net.MalformedURLException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("magicnumber")
public final class AccuseReceptionDialog extends Dialog {

    private static final Logger LOG = LoggerFactory.getLogger(AccuseReceptionDialog.class);

    private static final int DIALOG_WIDTH = 800;

    private static final int MSG_AREA_HEIGHT = 500;

    public static final int MARGIN = 20;

    public static final int CHECKBOX_HEIGHT = 20;

    /**
     * Follows the checkbox through the selection listener, so it stays false if the box is never
     * touched. It is a plain field, so it can still be read after the widgets are disposed.
     */
    private boolean receiptSelected = false;

    // CHECKSTYLE:OFF
    public AccuseReceptionDialog(Shell parentShell) {
        super(parentShell);
    }
    // CHECKSTYLE:ON

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // When the centerPopups flag is on, the shell is forced to 850x600 before centering, so
        // the centering uses that fixed size.
        newShell.setText(Messages.translate("label.dialog.accuse.title", new Object[0]));
        if (TaxmeConfig.getBoolean("centerPopups")) {
            newShell.setBounds(0, 0, 850, 600);
            DialogUtil.centerInCurrentMonitor(newShell);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // One-column grid with a 20-pixel margin on every side; the panel asks for at least
        // 800x500 and grabs extra space in both directions.
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        layout.marginHeight = MARGIN;
        layout.marginWidth = MARGIN;
        panel.setLayout(layout);

        GridData gd = GridDataFactory.fillDefaults().minSize(DIALOG_WIDTH, MSG_AREA_HEIGHT).grab(true, true)
            .create();
        panel.setLayoutData(gd);

        Browser browser = BrowserUtil.createBrowser(panel, SWT.BORDER, false);

        // The relative path is resolved against the process working directory, then turned into a
        // file URL string for the browser.
        File file = new File("config/cd/html/accuse.html");
        try {
            browser.setUrl(file.toURI().toURL().toString());
        } catch (MalformedURLException e) {
        }

        GridData data = new GridData(DIALOG_WIDTH, MSG_AREA_HEIGHT);
        browser.setLayoutData(data);

        // Copies the checked state on every toggle rather than reading the button at close time,
        // because the widget no longer exists after the dialog closes.
        SelectionListener selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                Button button = (Button) event.widget;
                receiptSelected = button.getSelection();
            }
        };

        // Created on the dialog-area parent rather than on the panel, so it is a sibling of the
        // panel with its own 800x20 size and a 20-pixel indent that matches the panel margin.
        Button checkBox = new Button(parent, SWT.CHECK);
        data = new GridData(DIALOG_WIDTH, CHECKBOX_HEIGHT);
        data.horizontalIndent = MARGIN;
        checkBox.setText(Messages.translate("label.checkbox.accuse", new Object[0]));
        checkBox.setLayoutData(data);
        checkBox.addSelectionListener(selectionListener);

        return panel;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Cancel is created first and OK last as the default button, so open() returns CANCEL or
        // OK; the submission action stops quietly on CANCEL.
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.accuse.envoi", new Object[0]), false);
        createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.accuse.gestion", new Object[0]), true);
    }

    public boolean isReceiptSelected() {
        return receiptSelected;
    }
}
