/*
 * Dialog telling the user a browser could not be opened, with a wrapping message and two buttons:
 * Copy, which puts the target URL's external form on the system clipboard as plain text, and OK.
 * Copy uses CLIENT_ID, which Dialog.buttonPressed does not act on, so the dialog stays open after
 * copying; OK closes it with the OK return code.
 */
package ch.fendenix.tax.ju.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;

import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenBrowserFailedDialog extends Dialog {

	private static final Logger LOG = LoggerFactory.getLogger(OpenBrowserFailedDialog.class);

	private final URL targetURL;

	public OpenBrowserFailedDialog(Shell parent, URL targetUrl) {
		super(parent);
		this.targetURL = targetUrl;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("title.dialog.openbrowserfailed"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(1, false));
		Label msg = new Label(panel, SWT.WRAP);
		GridData gridData = new GridData();
		// SWT.WRAP only breaks lines under a width hint; here it is a quarter of the monitor's
		// client area, e.g. 480 pixels on a monitor 1920 pixels wide.
		gridData.widthHint = getShell().getMonitor().getClientArea().width / 4;
		msg.setLayoutData(gridData);
		msg.setText(Messages.translate("label.dialog.openbrowserfailed"));
		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button copyBtn = createButton(parent, IDialogConstants.CLIENT_ID, Messages.translate("label.button.copy"), false);
		copyBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				try {
					Clipboard clipboard = new Clipboard(Display.getDefault());
					clipboard.setContents(new Object[] { targetURL.toExternalForm() },
						new Transfer[] { TextTransfer.getInstance() });
				} catch (SWTException | SWTError e) {
					LOG.error("Failed to copy url to clipboard.", e);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent evt) {

			}
		});
		// Passing false makes neither button the default.
		createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.ok"), false);
	}
}
