/*
 * Shows a JFace dialog that loads an HTML info file into an embedded browser and offers a checkbox
 * for not showing the dialog again. JFace calls configureShell to set the translated title,
 * createDialogArea to build a vertical panel holding the browser and the checkbox, and
 * createButtonsForButtonBar to add a single start button. The checkbox listener copies its state
 * into a flag, which callers read through isDoNotShowAnymoreSelected.
 */
package ch.fendenix.tax.vd.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog zum Anzeigen einer HTML-Info über die Applikation.
 */
public class WelcomeDialog extends Dialog {

    private final String infoFilePath;
    /**
     * Stays false unless the user ticks the checkbox; each later toggle overwrites it, so
     * unticking sets it back to false.
     */
    private boolean doNotShowAnymore = false;

    /**
     * @param parentShell
     *            die übergeordnete Shell.
     * @param infoFilePath
     *            Pfad zur Infodatei.
     */
    public WelcomeDialog(@Nullable final Shell parentShell, @Nonnull final String infoFilePath) {
        super(parentShell);

        // Rejected here because the path is only used later, in createDialogArea, where a null
        // would otherwise fail while the dialog is being built.
        if (infoFilePath == null) {
            throw new NullPointerException("Info file path cannot be null.");
        }

        this.infoFilePath = infoFilePath;
    }

    @Override
    protected void configureShell(final Shell shell) {

        super.configureShell(shell);
        shell.setText(Messages.translate("title.dialog.welcome"));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The stored path is resolved through TaxmeConfig, and its absolute form is later passed
        // to the browser as the URL.
        final File infoFile = new File(TaxmeConfig.getInfoFilePath(infoFilePath));
        final Composite panel = new Composite(parent, SWT.NONE);

        Browser browser = BrowserUtil.createBrowser(panel, SWT.BORDER, false);

        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.marginBottom = 5;
        layout.marginTop = 5;
        layout.marginRight = 5;
        layout.marginLeft = 5;
        panel.setLayout(layout);

        RowData layoutData = new RowData();
        layoutData.width = 700;

        Rectangle res = super.getShell().getDisplay().getBounds();

        // For example, a 1024-pixel-high screen gets a 580-pixel browser, while a 1200-pixel-high
        // screen gets 700; the width stays 700 in both cases.
        if (res.height < 1050) { // change the height only when big enough.
            layoutData.height = 580;
        } else {
            layoutData.height = 700;
        }

        browser.setLayoutData(layoutData);
        browser.setUrl(infoFile.getAbsolutePath());

        // checkbox
        final Button showNextStartChkBox = new Button(panel, SWT.CHECK);
        showNextStartChkBox.setText(" " + Messages.translate("label.dialog.welcome.notanymore"));
        showNextStartChkBox.setSelection(false);
        showNextStartChkBox.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(final SelectionEvent evt) {
                WelcomeDialog.this.doNotShowAnymore = showNextStartChkBox.getSelection();
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent evt) {
                // Default selection goes through the same handler, so the flag matches the
                // checkbox whichever event fires.
                widgetSelected(evt);
            }
        });

        return panel;
    }

    /**
     * @return true, wenn Option zum nicht mehr anzeigen des Dialogs gewählt wurde.
     */
    public boolean isDoNotShowAnymoreSelected() {
        return this.doNotShowAnymore;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // SWT.NONE is 0, the same value as the JFace OK id, so pressing this button goes through
        // the dialog's OK handling and closes it.
        createButton(parent, SWT.NONE, Messages.translate("label.button.start"), false);
    }
}
