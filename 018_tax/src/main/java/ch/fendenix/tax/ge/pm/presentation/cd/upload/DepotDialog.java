package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ge.pm.presentation.cd.util.GeResources;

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

/**
 * Custom dialog used to display the two declaration deposit modes: 1st and 2nd
 * phase, with the 2nd phase highlighted. The deposit button is disabled until
 * the acknowledgment checkbox is checked, so the user must confirm the warning
 * labels before the deposit can be triggered.
 */
public class DepotDialog extends Dialog {
	
	public DepotDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.translate("title.confirm"));
	}

	@Override
	@SuppressWarnings({ "SpellCheckingInspection", "Convert2Lambda" })
	protected Control createDialogArea(Composite parent) {
		// main container is of default type to keep native background
		Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(new GridLayout(1, true));
		
		// displays the two phases with the second one in bold
		StyledText phaseLbl = new StyledText(mainPanel, SWT.NONE);
		// StyledText paints its own background. Copying the shell's background makes it blend in
		// like a plain label.
		phaseLbl.setBackground(getShell().getBackground());
		// Disabled so the text cannot be focused, selected or edited.
		phaseLbl.setEnabled(false);
		String phase1Txt = Messages.translate("depot.dialog.phase1") + " > ";
		String phaseTxt = phase1Txt + Messages.translate("depot.dialog.phase2");
		phaseLbl.setText(phaseTxt);
		StyleRange style = new StyleRange();
		style.fontStyle = SWT.BOLD;
		// Only the phase 2 part is bold. For example, a 10-character phase1Txt in a 25-character
		// whole gives start 10 and length 15.
		style.start = phase1Txt.length();
		style.length = phaseTxt.length() - style.start;
		phaseLbl.setStyleRange(style);
		
		// acknowledment panel: enables triggering the deposit action
		Group ackPanel = new Group(mainPanel, SWT.NONE);
		ackPanel.setLayout(new RowLayout(SWT.VERTICAL));
		
		Button ackBtn = new Button(ackPanel, SWT.CHECK);
		ackBtn.setText(Messages.translate("depot.dialog.ack.btn"));
		
		Label ackLbl1 = new Label(ackPanel, SWT.WRAP);
		ackLbl1.setForeground(GeResources.Color.RED.get());
		ackLbl1.setText(Messages.translate("depot.dialog.ack.lbl.1"));
		
		Label ackLbl2 = new Label(ackPanel, SWT.WRAP);
		ackLbl2.setForeground(GeResources.Color.RED.get());
		ackLbl2.setText(Messages.translate("depot.dialog.ack.lbl.2"));
		
		// A 500-pixel width hint makes the SWT.WRAP labels wrap instead of widening the dialog.
		// The -1 lets the height be computed.
		RowDataFactory lblDFty = RowDataFactory.swtDefaults().hint(500, -1);
		lblDFty.applyTo(ackLbl1);
		lblDFty.applyTo(ackLbl2);
		
		// dialog's OK button
		final Button depotBtn = new Button(mainPanel, SWT.NONE);
		depotBtn.setText(Messages.translate("depot.dialog.btn"));
		depotBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				// okPressed sets the return code to OK and closes the dialog. This button is the
				// only path to OK, since the button bar is left empty.
				okPressed();
			}
		});
		depotBtn.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
		// The button starts disabled and follows the checkbox state, so unticking the checkbox
		// disables it again.
		depotBtn.setEnabled(false);
		
		// ACK checkbox listener
		ackBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				depotBtn.setEnabled(ackBtn.getSelection());
			}
		});
		
		return mainPanel;
	}
	
	
	/**
	 * Left empty so that no default OK/Cancel buttons appear. Closing the window leaves the return
	 * code at CANCEL.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// nothing displayed in the button bar: the deposit button lives
		// inside the main panel
	}
}
