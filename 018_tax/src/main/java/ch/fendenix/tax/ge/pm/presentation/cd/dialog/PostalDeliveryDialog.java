/*
 * Shows an information message box with a single OK button. Below the message sits a centred label
 * carrying the postal address text in bold. The bold font is built from the font registry's
 * default font and is disposed when its panel is disposed.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PostalDeliveryDialog extends MessageDialog {

	/**
	 * Created anew by each createCustomArea call and released through the panel's dispose
	 * listener.
	 */
	private Font boldDefault;

	public PostalDeliveryDialog(Shell parentShell) {
		super(parentShell, Messages.translate("title.dialog.print.senddocumentsto"), null,
			Messages.translate("message.dialog.print.senddocumentsto"),
			MessageDialog.INFORMATION, new String[] {
				Messages.translate("label.button.ok") }, 0);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).create());
		panel.setLayout(new RowLayout());

		Label lblAddress = new Label(panel, SWT.NONE);
		lblAddress.setText(Messages.translate("message.dialog.print.senddocumentsto.address"));
		FontDescriptor fd = GuiUtil.getFontRegistry().defaultFontDescriptor();
		fd = fd.setStyle(SWT.BOLD);
		// An SWT Font holds an operating-system resource and must be disposed explicitly.
		// Display.getCurrent() requires the UI thread.
		boldDefault = new Font(Display.getCurrent(), fd.getFontData());
		panel.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				// dispose font
				if (boldDefault != null) {
					boldDefault.dispose();
				}
			}
		});
		lblAddress.setFont(boldDefault);
		return panel;
	}

}
