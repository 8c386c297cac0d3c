package ch.fendenix.tax.ju.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ju.presentation.cd.util.JuDialogUtil;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadConfiguration;
import ch.fendenix.tax.ju.upload.UploadStatusDTO;
import ch.fendenix.tax.ju.upload.UploadValidationStatus;
import ch.fendenix.tax.ju.upload.cd.UploadHistoryEntry;

import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog box shown for an upload of a given taxpayer number.
 */
public final class UploadHistoryDialog extends MessageDialog {
	public interface UploadHistoryCallbackHandler {
		/**
		 * Callback method to be called when PDF summary page should be opened.
		 *
		 * @param parentShell
		 *            parent shell
		 *
		 * @param historyEntry
		 *            upload history entry
		 *
		 * @param uploadStatus
		 *            upload status
		 *
		 * @return true if PDF summary page could be opened
		 */
		boolean openSummary(Shell parentShell, UploadHistoryEntry historyEntry, UploadStatusDTO uploadStatus);

		/**
		 * Callback method to be called when upload should be validated.
		 *
		 * @param parentShell
		 *            parent shell
		 *
		 * @param numeroContribuable
		 *            tax payer number
		 *
		 * @param guid
		 *            upload guid
		 *
		 * @param uploadType
		 *            upload type
		 *
		 * @return true if upload could be validated
		 */
		boolean validateUpload(Shell parentShell, NoContribuable numeroContribuable, UUID guid,
				UploadConfiguration.UploadType uploadType);
	}

	private enum Action {
		NO_ACTION, PRINT_SUMMARY_PAGE, VALIDATE_SWISSID
	}

	private static final int PRINT_SUMMARY_BTN_ID = 1024;
	private static final int VALIDATE_SWISSID_BTN_ID = 1025;

	private static final DateTimeFormatter DATE_FORMATTER_LONG =
			DateTimeFormatter.ofPattern("EEEE d MMMM à HH:mm")
					.withZone(UploadConfiguration.TIMEZONE)
					.withLocale(UploadConfiguration.LOCALE);

	private final UploadStatusDTO uploadStatus;
	private final UploadHistoryEntry historyEntry;
	private final UploadHistoryCallbackHandler callbackHandler;
	private final Action action;

	/**
	 * @see #newInstance(Shell, NoContribuable, boolean, UploadStatusDTO, UploadHistoryEntry, UploadHistoryCallbackHandler)
	 * for parameters.
	 */
	private UploadHistoryDialog(Shell parentShell, String title, String msg, int imageType,
			UploadStatusDTO uploadStatus, UploadHistoryEntry historyEntry, Action action,
			UploadHistoryCallbackHandler callbackHandler) {
		// No labels are passed to the superclass, so the button bar is built entirely by
		// createButtonsForButtonBar below; the default index 0 is only meaningful once those
		// buttons exist.
		super(parentShell, title, null, msg, imageType, new String[0], 0);
		// Mirrors the factory checks; the XOR is true exactly when one of status and history is
		// null and the other is not.
		assert title != null && msg != null && !(uploadStatus == null ^ historyEntry == null)
				&& callbackHandler != null;

		this.uploadStatus = uploadStatus;
		this.historyEntry = historyEntry;
		this.action = action;
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Factory method for {@link UploadHistoryDialog} class.
	 *
	 * @param parentShell
	 *            parent shell
	 * @param numeroContribuable
	 *            tax payer number
	 * @param validationPerformed
	 *            true if validation was already performed
	 * @param uploadStatus
	 *            upload status, or null
	 * @param historyEntry
	 *            history entry; must be null exactly when uploadStatus is null
	 * @param callbackHandler
	 *            handler to be called when summary page should be printed or upload validated. It is to be provided even
	 *            if no such action is expected.
	 *
	 * @return a new {@link UploadHistoryDialog} instance.
	 *
	 * @throws NullPointerException
	 *             if numeroContribuable or callbackHandler is null, or if exactly one of uploadStatus and historyEntry
	 *             is null.
	 * @throws IllegalArgumentException
	 *             if validationPerformed is false and uploadStatus is non-null with a status other than not validated.
	 */
	public static UploadHistoryDialog newInstance(Shell parentShell, NoContribuable numeroContribuable,
			boolean validationPerformed, UploadStatusDTO uploadStatus, UploadHistoryEntry historyEntry,
			UploadHistoryCallbackHandler callbackHandler) {
		if (numeroContribuable == null) {
			throw new NullPointerException("Tax payer number cannot be null.");
		}
		if (callbackHandler == null) {
			throw new NullPointerException("Summary handler cannot be null.");
		}
		// The XOR rejects the mixed case only: both null (nothing uploaded yet) and both non-null
		// are accepted.
		if (uploadStatus == null ^ historyEntry == null) {
			throw new NullPointerException("Both or neither status and history must be non-null.");
		}

		final int imageType;
		final String titleKey;
		final String msgKey;
		final Action action;

		// Outcome table: validated with code DI gives warning plus summary button; validated
		// otherwise gives information only; not validated with a status gives warning plus
		// validate button; not validated without a status gives warning only.
		if (validationPerformed) {
			if (uploadStatus != null
					&& uploadStatus.getValidationStatus() == UploadValidationStatus.VALIDATED_WITH_CODE_DI) {
				imageType = MessageDialog.WARNING;
				titleKey = "label.dialog.uploadHistory.title.codedi";
				msgKey = "label.dialog.uploadHistory.msg.justificatifs";
				action = Action.PRINT_SUMMARY_PAGE;
			} else {
				imageType = MessageDialog.INFORMATION;
				titleKey = "label.dialog.uploadHistory.title";
				msgKey = "label.dialog.uploadHistory.msg.validationPerformed";
				action = Action.NO_ACTION;
			}
		} else {
			imageType = MessageDialog.WARNING;

			if (uploadStatus != null) {
				// Without a prior validation, a present status must still be NOT_VALIDATED; any
				// other status contradicts the caller's flag.
				if (uploadStatus.getValidationStatus() != UploadValidationStatus.NOT_VALIDATED) {
					throw new IllegalArgumentException("Validation performed but status not validated: " + uploadStatus);
				}

				titleKey = "label.dialog.uploadHistory.title.swissid";
				msgKey = "label.dialog.uploadHistory.msg.justificatifs";
				action = Action.VALIDATE_SWISSID;
			} else {
				titleKey = "label.dialog.uploadHistory.title";
				msgKey = "label.dialog.uploadHistory.msg.validationNotPerformed";
				action = Action.NO_ACTION;
			}
		}

		// The title receives the taxpayer number as its argument, while the message key takes no
		// arguments.
		return new UploadHistoryDialog(parentShell, Messages.translate(titleKey, numeroContribuable),
				Messages.translate(msgKey), imageType, uploadStatus, historyEntry, action, callbackHandler);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		String actionKey;
		int actionId;

		// With NO_ACTION both stay unset, and only the close button is created below.
		actionKey = null;
		actionId = -1;
		if (action == Action.PRINT_SUMMARY_PAGE) {
			actionKey = "label.dialog.uploadHistory.button.showSummary";
			actionId = PRINT_SUMMARY_BTN_ID;
		} else if (action == Action.VALIDATE_SWISSID) {
			assert uploadStatus.getValidationStatus() == UploadValidationStatus.NOT_VALIDATED;
			actionKey = "label.dialog.uploadHistory.button.validate";
			actionId = VALIDATE_SWISSID_BTN_ID;
		}

		// Only NO_ACTION dialogs lack an action key; the null check that follows is what decides
		// whether an action button exists.
		assert actionKey != null || action == Action.NO_ACTION;

		Button actionBtn;

		actionBtn = null;
		if (actionKey != null) {
			// The action button becomes the default button whenever it exists.
			actionBtn = super.createButton(parent, actionId, Messages.translate(actionKey), true);
			this.setButtonLayoutData(actionBtn);
		}

		// Close is the default button only when there is no action button.
		final Button closeBtn = this.createButton(parent, IDialogConstants.OK_ID,
				Messages.translate("label.button.close"), actionBtn == null);

		if (actionBtn != null) {
			// Gives the close button the action button's preferred height so the two line up in
			// the button bar.
			GridDataFactory.createFrom((GridData) closeBtn.getLayoutData())
					.hint(SWT.DEFAULT, actionBtn.computeSize(SWT.DEFAULT, SWT.DEFAULT).y)
					.applyTo(closeBtn);
		}
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		String dateTxt, preludeKeys[];

		dateTxt = null;
		preludeKeys = null;
		// Only an existing upload has a timestamp to show; it is formatted in the upload time zone
		// and locale, e.g. weekday, day, month, "à", hour:minute.
		if (uploadStatus != null) {
			dateTxt = Messages.translate("label.dialog.uploadHistory.date",
					DATE_FORMATTER_LONG.format(uploadStatus.getTimestamp()));
		}
		if (action == Action.PRINT_SUMMARY_PAGE) {
			preludeKeys = new String[] {
					"label.dialog.uploadHistory.prelude.codedi.1",
					"label.dialog.uploadHistory.prelude.codedi.2",
			};
		} else if (action == Action.VALIDATE_SWISSID) {
			preludeKeys = new String[] {
					"label.dialog.uploadHistory.prelude.swissid.1",
					"label.dialog.uploadHistory.prelude.swissid.2",
			};
		}

		// The extra panel is added only when there is a date or prelude text, so a dialog with
		// neither shows just the standard message.
		if (dateTxt != null || preludeKeys != null) {
			final Composite preludePanel;
			final GridDataFactory gdf;

			preludePanel = new Composite(composite, SWT.NONE);

			// The 10-pixel bottom margin separates the prelude panel from the standard message
			// that follows it.
			GridLayoutFactory.swtDefaults().extendedMargins(0, 0, 0, 10).applyTo(preludePanel);

			// A 600-pixel width hint lets the SWT.WRAP labels break lines instead of growing the
			// dialog's width.
			gdf = GridDataFactory.swtDefaults()
					.hint(600, SWT.DEFAULT)
					.align(SWT.FILL, SWT.CENTER)
					.indent(0, 10);

			if (dateTxt != null) {
				Label dateLbl;

				dateLbl = new Label(preludePanel, SWT.WRAP);
				dateLbl.setText(dateTxt);
				gdf.applyTo(dateLbl);
			}
			if (preludeKeys != null) {
				assert preludeKeys.length > 0;
				for (String preludeKey : preludeKeys) {
					final Label preludeLbl;

					preludeLbl = new Label(preludePanel, SWT.WRAP);
					preludeLbl.setText(Messages.translate(preludeKey));
					gdf.applyTo(preludeLbl);
				}
			}

			// Spans every column of the parent grid so the panel sits above the icon and message
			// rather than sharing a cell with them.
			GridDataFactory.swtDefaults()
					.span(((GridLayout) composite.getLayout()).numColumns, 1)
					.applyTo(preludePanel);
		}

		// Builds the standard icon and message after the prelude panel, so they appear below it;
		// messageLabel only exists after this call.
		super.createMessageArea(composite);
		messageLabel.setFont(JuDialogUtil.getFont("JuDefBold"));

		return composite;
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window through its frame goes through the same confirmation as the close
		// button.
		if (mustClose()) {
			super.handleShellCloseEvent();
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case PRINT_SUMMARY_BTN_ID:
			assert action == Action.PRINT_SUMMARY_PAGE;

			// The dialog closes whatever the callback returns.
			callbackHandler.openSummary(getShell(), historyEntry, uploadStatus);
			close();
			break;

		case VALIDATE_SWISSID_BTN_ID:
			assert action == Action.VALIDATE_SWISSID;

			callbackHandler.validateUpload(getShell(),
					historyEntry.getNumeroContribuable(),
					historyEntry.getGuid(),
					historyEntry.getUploadType());
			close();
			break;

		default:
			// Any other button, in practice the close button, needs confirmation first when an
			// action is still pending.
			if (mustClose()) {
				super.buttonPressed(buttonId);
			}
			break;
		}
	}

	/**
	 * Returns true when the dialog may close. For a pending summary, the user confirms closing or
	 * cancels, with cancel the default. For a pending validation, answering yes (the default)
	 * starts validation instead, which closes the dialog itself, so the method then returns false.
	 */
	private boolean mustClose() {
		if (action == Action.PRINT_SUMMARY_PAGE) {
			int choice;

			choice = JuDialogUtil.showDialog(getShell(),
					"title.dialog.uploadHistory.warnSummaryNotPrinted",
					"label.dialog.uploadHistory.warnSummaryNotPrinted",
					MessageDialog.WARNING,
					new String[] {
							"label.button.close",
							"label.button.cancel",
					},
					1);

			return choice == 0;
		} else if (action == Action.VALIDATE_SWISSID) {
			int choice;

			choice = JuDialogUtil.showDialog(getShell(),
					"title.dialog.uploadHistory.warnNotValidated",
					"label.dialog.uploadHistory.warnNotValidated",
					MessageDialog.QUESTION,
					new String[] {
							"label.nein",
							"label.ja",
					},
					1);

			if (choice == 1) {
				// Recurses through buttonPressed, which runs the validation callback and closes
				// the dialog.
				buttonPressed(VALIDATE_SWISSID_BTN_ID);
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
}
