/*
 * Builds a confirmation dialog showing a two-step progress line, an acknowledgment checkbox with
 * two red warning texts, and a single deposit button. The deposit button starts disabled and
 * follows the checkbox state, and pressing it ends the dialog through okPressed. The standard
 * button bar is left empty, so this button is the only control in the dialog area that returns OK.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ge.pp.presentation.cd.util.GeResources;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DepotDialog extends Dialog {
    public DepotDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.translate("title.confirm"));
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite mainPanel = new Composite(parent, SWT.NONE);
        mainPanel.setLayout(new GridLayout(1, true));

        //
        // Text
        //
        StyledText phaseLbl = new StyledText(mainPanel, SWT.NONE);
        // Matching the shell background and disabling the widget makes the styled text read as a
        // label that cannot be edited or focused.
        phaseLbl.setBackground(getShell().getBackground());
        phaseLbl.setEnabled(false);
        // The separator belongs to the first part so that the bold range begins right after it;
        // for a first step "Prepare", phase1Txt is "Prepare > " with length 10, so bolding starts
        // at index 10.
        String phase1Txt = Messages.translate("depot.dialog.phase1") + " > ";
        String phaseTxt = phase1Txt + Messages.translate("depot.dialog.phase2");
        phaseLbl.setText(phaseTxt);

        StyleRange style = new StyleRange();
        style.fontStyle = SWT.BOLD;
        style.start = phase1Txt.length();
        // The length is the rest of the text, so exactly the second step text is bold, marking it
        // as the current step.
        style.length = phaseTxt.length() - style.start;
        phaseLbl.setStyleRange(style);

        //
        // Confirm panel (checkbox + text)
        //
        Group ackPanel = new Group(mainPanel, SWT.NONE);
        // A vertical row layout stacks the checkbox above the two warning labels.
        ackPanel.setLayout(new RowLayout(SWT.VERTICAL));

        Button ackBtn = new Button(ackPanel, SWT.CHECK);
        ackBtn.setText(Messages.translate("depot.dialog.ack.btn"));

        Label ackLbl1 = new Label(ackPanel, SWT.WRAP);
        ackLbl1.setForeground(GeResources.Color.RED.get());
        ackLbl1.setText(Messages.translate("depot.dialog.ack.lbl.1"));

        Label ackLbl2 = new Label(ackPanel, SWT.WRAP);
        ackLbl2.setForeground(GeResources.Color.RED.get());
        ackLbl2.setText(Messages.translate("depot.dialog.ack.lbl.2"));

        // Wrap text to 500px
        RowDataFactory lblDFty = RowDataFactory.swtDefaults().hint(500, SWT.DEFAULT);
        // The 500-pixel width hint is what lets the SWT.WRAP labels break into lines; without a
        // width hint they would lay out as single long lines.
        lblDFty.applyTo(ackLbl1);
        lblDFty.applyTo(ackLbl2);

        Button depotBtn = new Button(mainPanel, SWT.NONE);
        depotBtn.setText(Messages.translate("depot.dialog.btn"));

        //
        // Handle interactions
        //

        depotBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // okPressed sets the OK return code and closes the dialog.
                okPressed();
            }
        });

        depotBtn.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true,false).create());
        // Disabled at creation because the checkbox starts unticked.
        depotBtn.setEnabled(false);

        ackBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // Follows the checkbox both ways, so unticking disables the deposit button again.
                depotBtn.setEnabled(ackBtn.getSelection());
            }
        });

        return mainPanel;
    }

    /**
     * Override to not create the standard OK button
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // do nothing
    }
}
