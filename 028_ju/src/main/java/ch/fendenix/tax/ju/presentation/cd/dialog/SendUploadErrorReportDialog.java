/*
 * Error message box shown after a fatal upload failure, offering to send a log archive to the
 * upload service. Its three buttons get ids 0, 1 and 2, matching the constants, with Do-not-send
 * as the default. Pressing more info opens a web page and leaves the dialog open. Send logs in for
 * the taxpayer number and year and sends the archive tagged with source and correlation id, then
 * opens ErrorReportSentDialog and closes; Do-not-send only closes. The custom area adds an FAQ
 * button and notification text.
 */
package ch.fendenix.tax.ju.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.ju.presentation.cd.util.JuDialogUtil;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadServiceClient;
import ch.fendenix.tax.ju.upload.UploadServiceClientFactory;
import ch.fendenix.tax.ju.upload.cd.FatalUploadException;
import ch.fendenix.tax.ju.upload.cd.UploadException;
import ch.fendenix.tax.ju.upload.cd.UploadServiceClientGUIAdapter;

import java.util.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendUploadErrorReportDialog extends MessageDialog {

	private static final Logger LOG = LoggerFactory.getLogger(FatalUploadException.class);

	private final NoContribuable numeroContribuable;

	private final int year;

	private final UUID correlationId;

	private final String source;

	private final byte[] logArchive;

	private static final int INFO_SUP_BUTTON_INDEX = 0;

	private static final int SEND_BUTTON_INDEX = 1;

	private static final int DO_NOT_SEND_BUTTON_INDEX = 2;

	public SendUploadErrorReportDialog(Shell parentShell, NoContribuable numeroContribuable, int year,
		UUID correlationId, String source, byte[] logArchive) {
		super(parentShell, Messages.translate("label.dialog.upload.fatal.title"), null,
			Messages.translate("label.dialog.upload.fatal.msg"), ERROR,
			new String[] { Messages.translate("label.dialog.upload.fatal.buttons.infoSup"),
				Messages.translate("label.dialog.upload.fatal.buttons.send"),
				Messages.translate("label.dialog.upload.fatal.buttons.doNotSend") },
			DO_NOT_SEND_BUTTON_INDEX);
		// Every reference argument must be non-null, and a null raises a NullPointerException
		// naming it; year, a primitive, is taken as is.
		if (numeroContribuable == null) {
			throw new NullPointerException("Tax payer number cannot be null");
		}
		if (logArchive == null) {
			throw new NullPointerException("Debug informations cannot be null");
		}
		if (correlationId == null) {
			throw new NullPointerException("Correlation id cannot be null");
		}
		if (source == null) {
			throw new NullPointerException("Error source cannot be null cannot be null");
		}
		this.numeroContribuable = numeroContribuable;
		this.year = year;
		this.correlationId = correlationId;
		this.source = source;
		this.logArchive = logArchive;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite customPanel = new Composite(parent, SWT.NONE);
		customPanel.setLayout(new GridLayout(1, false));
		Label lbl = new Label(customPanel, SWT.NONE);
		lbl.setText(Messages.translate("label.dialog.upload.fatal.body.faq"));
		Button faqBtn = new Button(customPanel, SWT.PUSH);
		faqBtn.setText(Messages.translate("label.dialog.upload.fatal.body.faq.button"));
		faqBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				LaunchUtil.launchBrowser("http://www.faqportal.example/fr/FAQ.html");
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent selectionEvent) {
				// Default selection on the focused button behaves like a click.
				widgetSelected(selectionEvent);
			}
		});

		lbl = new Label(customPanel, SWT.NONE);
		lbl.setText(Messages.translate("label.dialog.upload.fatal.body.notify.1"));
		lbl.setFont(JuDialogUtil.getFont("JuHeaderBold"));
		// The same factory is mutated and reused, so the FAQ button also gets the 20-pixel
		// vertical indent, plus horizontal grab and centering.
		GridDataFactory gdf = GridDataFactory.swtDefaults().indent(-1, 20);
		gdf.applyTo(lbl);

		gdf.grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(faqBtn);

		lbl = new Label(customPanel, SWT.NONE);
		lbl.setText(Messages.translate("label.dialog.upload.fatal.body.notify.2"));
		lbl = new Label(customPanel, SWT.NONE);
		lbl.setText(Messages.translate("label.dialog.upload.fatal.body.notify.3"));

		return customPanel;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Control msgArea = super.createMessageArea(composite);
		// messageLabel exists only after super.createMessageArea has run, so the bold font is
		// applied afterwards.
		super.messageLabel.setFont(JuDialogUtil.getFont("JuDefBold"));
		return msgArea;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case INFO_SUP_BUTTON_INDEX: {
			// super.buttonPressed is not called here, so the dialog stays open after the page is
			// launched.
			LaunchUtil.launchBrowser("http://www.faqportal.example");
			break;
		}
		case SEND_BUTTON_INDEX: {
			Shell parentShell = getShell();
			UploadServiceClient client = UploadServiceClientFactory.login(this.numeroContribuable, this.year);
			UploadServiceClientGUIAdapter clientGUIAdapter = new UploadServiceClientGUIAdapter(parentShell, client);
			try {
				clientGUIAdapter.sendUploadLog(logArchive, this.source, this.correlationId);
			} catch (UploadException e) {
				LOG.error("Failed to send upload log", e);
				JuDialogUtil.showDialog(parentShell, e);
				// we don't personally display an info/error msg
			} catch (InterruptedException e) {
				LOG.info("Sending upload log interrupted", e);
			}
			new ErrorReportSentDialog(parentShell).open();
			// MessageDialog.buttonPressed stores the id as the return code and closes, so open()
			// returns 1 for Send and 2 for Do-not-send.
			super.buttonPressed(buttonId);
			break;
		}
		case DO_NOT_SEND_BUTTON_INDEX: {
			super.buttonPressed(buttonId);
			break;
		}
		default:
			// Only the three ids above are expected, and any other raises an AssertionError.
			throw new AssertionError("Unknown button id: " + buttonId);
		}
	}

}
