/*
 * Information message box with a single OK button, confirming that an error report was sent. Its
 * custom area stacks a link text that opens a fixed FAQ page through LaunchUtil.launch above a
 * wrapping label, both filled from translated messages.
 */
package ch.fendenix.tax.ju.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

class ErrorReportSentDialog extends MessageDialog {

	public ErrorReportSentDialog(Shell parentShell) {
		super(parentShell, Messages.translate("label.dialog.upload.fatal.sent.title"), null,
			Messages.translate("label.dialog.upload.fatal.sent.msg"), INFORMATION, new String[] { Messages.translate("label.button.ok") }, 0);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new RowLayout(SWT.VERTICAL));
		Link faqLink = new Link(panel, SWT.WRAP);
		faqLink.setText(Messages.translate("label.dialog.upload.fatal.sent.msg.body.1"));
		faqLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				LaunchUtil.launch("http://www.faqportal.example/fr/FAQ.html");
			}
		});
		// Only on Linux does the link get explicit row data: its width is its preferred width
		// (computeSize with -1, i.e. SWT.DEFAULT, both ways) plus 10 pixels; elsewhere RowLayout
		// sizes it by default.
		if (OsSupport.isLinuxOs()) {
			RowData rd = new RowData();
			rd.width = faqLink.computeSize(-1, -1).x + 10;
			faqLink.setLayoutData(rd);
		}
		Label lbl = new Label(panel, SWT.WRAP);
		lbl.setText(Messages.translate("label.dialog.upload.fatal.sent.msg.body.2"));

		return panel;
	}
}
