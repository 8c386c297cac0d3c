/*
 * Shows the locally stored upload history of a tax payer together with the server's status for the
 * newest upload, and lets the user open a summary PDF or start validation in a browser. run
 * resolves the tax payer number from the current case or a prompt, logs in unless a client was
 * passed to the constructor, loads the local history entries and asks the server for the status of
 * their GUIDs. The newest status that agrees with the local history and the server's validation
 * flag is kept. The result goes to UploadHistoryDialog with a HistoryCallbackHandler bound to the
 * same client, which calls the static openSummary to write and open a PDF, or builds a validation
 * URL and opens it in a browser.
 */
package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.presentation.common.print.FormRenderer;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.FormRendererFactory;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter.ConvertException;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter.ConverterContext;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.presentation.cd.dialog.OpenBrowserFailedDialog;
import ch.fendenix.tax.ju.presentation.cd.dialog.UploadHistoryDialog;
import ch.fendenix.tax.ju.presentation.cd.util.JuDialogUtil;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.transfer.dto.convert.NoContribuableConverter;
import ch.fendenix.tax.ju.upload.UploadConfiguration;
import ch.fendenix.tax.ju.upload.UploadServiceClient;
import ch.fendenix.tax.ju.upload.UploadServiceClientFactory;
import ch.fendenix.tax.ju.upload.UploadStatusDTO;
import ch.fendenix.tax.ju.upload.UploadValidationStatus;
import ch.fendenix.tax.ju.upload.cd.UploadCdConfiguration;
import ch.fendenix.tax.ju.upload.cd.UploadException;
import ch.fendenix.tax.ju.upload.cd.UploadHistory;
import ch.fendenix.tax.ju.upload.cd.UploadHistoryEntry;
import ch.fendenix.tax.ju.upload.cd.UploadServiceClientGUIAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action responsible for showing the upload history for the logged user (tax payer)
 */
public class JuUploadShowHistoryAction extends ActionBase implements ButtonCommand {

	/**
	 * An Instant has no calendar fields, so both formatters need the zone from UploadConfiguration
	 * to format one; this one puts a literal French "à" between date and time.
	 */
	private static final @NonNull DateTimeFormatter DATE_TIME_FORMATTER_PDF =
			DateTimeFormatter.ofPattern("dd/MM/yyyy 'à' HH:mm:ss").withZone(UploadConfiguration.TIMEZONE);
	/**
	 * Uses only digits, hyphens and an underscore, so the formatted time contains no slash or
	 * colon and can sit inside the summary file name.
	 */
	private static final @NonNull DateTimeFormatter DATE_TIME_FORMATTER_FNAME =
			DateTimeFormatter.ofPattern("dd-MM-yyyy_HH-mm-ss").withZone(UploadConfiguration.TIMEZONE);

	private static final Logger LOG = LoggerFactory.getLogger(JuUploadShowHistoryAction.class);

	/**
	 * When null, every run prompts if needed and logs in with the tax payer number; when set, it
	 * is used directly and no login takes place.
	 */
	private final @Nullable UploadServiceClient providedClient;

	/**
	 * Delegates with a null client, so each run performs its own login.
	 */
	public JuUploadShowHistoryAction() {
		this(null);
	}

	/**
	 * @param providedClient client to use; if <code>null</code> log into the upload service to get a new client
	 */
	public JuUploadShowHistoryAction(@Nullable UploadServiceClient providedClient) {
		super("label.menu.upload.showHistory", null, null);
		this.providedClient = providedClient;
	}

	@Override
	public void init(final IButtonItem buttonDTO) {
		// nothing to do here
	}

	@Override
	public void execute(final IButtonItem buttonDTO) {
		// Button commands and the menu action both end up in run.
		run();
	}

	@Override
	public void run() {
		LOG.info("Show upload history action trigerred");
		// InterruptedException serves as the cancel signal thrown when the user gives no number,
		// so it is only logged at debug level; UploadException is logged and shown to the user,
		// and any other exception propagates.
		try {
			runInternal();
		} catch (InterruptedException e) {
			LOG.debug("Show history action cancelled.", e);
		} catch (UploadException e) {
			LOG.error("Upload failed.", e);
			JuDialogUtil.showDialog(TaxmeController.getInstance().getShell(), e);
		}
	}

	private void runInternal() throws UploadException, InterruptedException {
		TaxmeController ctrl = TaxmeController.getInstance();
		Shell parentShell = ctrl.getShell();

		// Get current user case
		int year = ApplicationConfig.getInstance().getJahr();
		// Stays null when the case has no such model item or the item has no value; with a
		// provided client it may stay null and is passed as is to the history lookup and the
		// dialog.
		NoContribuable numeroContribuable = null;
		ModelItemDTO numeroContribuableItem = ctrl.getTmoCdSession().getModelItem("Stammdaten.Declaration.NoContribuable");
		if (numeroContribuableItem != null) {
			Object numeroContribuableValue = numeroContribuableItem.getValue();
			if (numeroContribuableValue != null) {
				numeroContribuable = NoContribuable.parse(numeroContribuableValue.toString());
				LOG.debug("Show history for current user case ({})", numeroContribuable);
			}
		}

		UploadServiceClient client;
		if (providedClient == null) {
			// Ask user for taxpayer number
			if (numeroContribuable == null) {
				// open blocks until the dialog closes; after a cancel the getter returns null,
				// which becomes an InterruptedException so run exits without an error dialog.
				AskNumeroContribuableDialog dlg = new AskNumeroContribuableDialog(parentShell);
				dlg.open();
				numeroContribuable = dlg.getNumeroContribuable();
				if (numeroContribuable == null) {
					throw new InterruptedException("No tax payer number given");
				}
				LOG.debug("Show history for selected user case ({})", numeroContribuable);
			}

			// Login to the upload service
			client = UploadServiceClientFactory.login(numeroContribuable, year);
			LOG.debug("Loaded upload client ({})", client.getDescription());
		} else {
			LOG.debug("Using provided upload client ({})", providedClient.getDescription());
			client = providedClient;
		}

		// The adapter ties the client to the parent shell; the validation check and the status
		// query both go through it.
		UploadServiceClientGUIAdapter clientGUIAdapter = new UploadServiceClientGUIAdapter(parentShell, client);

		// Load history & check if at least one declaration was validated
		boolean validationPerformed = clientGUIAdapter.isValidationPerformed();
		Collection<UploadHistoryEntry> history = loadUploadHistory(numeroContribuable);
		// Keyed by GUID so server statuses can be matched back to local entries; for entries A and
		// B that share one GUID, the map keeps B and the warning names A.
		Map<UUID, UploadHistoryEntry> historyMap = new HashMap<>();
		for (UploadHistoryEntry entry : history) {
			UploadHistoryEntry previousEntry = historyMap.put(entry.getGuid(), entry);
			if (previousEntry != null) {
				LOG.warn("Ignoring duplicated guid returned by history: " + previousEntry + " (duplicate " + entry + ")");
			}
		}
		List<UploadStatusDTO> statuses;
		// The server is queried only when at least one GUID exists; otherwise statuses is empty,
		// and the dialog receives no status and no entry.
		if (!historyMap.isEmpty()) {
			statuses = clientGUIAdapter.getUploadStatus(historyMap.keySet());

			// The text is built only when debug logging is on and there is something to report.
			if (LOG.isDebugEnabled() && !statuses.isEmpty()) {
				StringBuilder sb = new StringBuilder("Received status info from server:\n");
				for (UploadStatusDTO crtStatus : statuses) {
					sb.append("    - ").append(crtStatus);
				}
				LOG.debug(sb.toString());
			}
		} else {
			statuses = Collections.emptyList();
			LOG.debug("No entry available in history, skip status querying");
		}

		// Check status info
		UploadStatusDTO status = null;
		UploadHistoryEntry historyEntry = null;

		if (!statuses.isEmpty()) {
			// Find latest (by date) status
			status = Collections.max(statuses, UPLOAD_DATE_COMPARATOR);
			historyEntry = historyMap.get(status.getGuid());

			// A status whose GUID is absent from the local history is dropped, leaving neither a
			// status nor an entry.
			if (historyEntry == null) {
				// Unknown GUID
				LOG.warn("Status info returned by server has unknown GUID: {}, discard it.", status);
				status = null;
			} else {
				// Known GUID
				UploadValidationStatus validationStatus = status.getValidationStatus();
				// If validation was performed, a NOT_VALIDATED status is dropped, and so is
				// VALIDATED_WITH_CODE_DI without a declaration code, since openSummary requires
				// that code. If it was not performed but the status says validated, the status
				// wins and the flag is set to true.
				if (validationPerformed) {
					// Unexpected situations
					if (validationStatus == UploadValidationStatus.NOT_VALIDATED) {
						LOG.warn("Status info returned by server is non-validated despite validation being performed, discard it: {}",
								status);
						status = null;
					} else if (validationStatus == UploadValidationStatus.VALIDATED_WITH_CODE_DI
							&& status.getDeclarationCode() == null) {
						LOG.warn("Missing declaration code in status info returned by server, discard it: {}", status);
						status = null;
					}
				} else {
					// Not validated status, what should happen
					if (validationStatus != UploadValidationStatus.NOT_VALIDATED) {
						LOG.warn("Found a entry with validated status {} but the upload service said previously there was none: assume there is one.",
								validationStatus);
						validationPerformed = true;
					}
				}
			}

			// Keeps status and historyEntry either both set or both null for the dialog.
			if (status == null) {
				// Discard invalid entry
				historyEntry = null;
			}
		}

		// Reached when the server reports a validation but no status survived, either because none
		// was returned or because the newest one was dropped.
		if (validationPerformed && status == null) {
			LOG.warn("Validation already performed but not validated entry found, history may be incomplete.");
		}

		// We offer the opportunity to validate the uploaded documents if they were not validated yet
		UploadHistoryDialog dlg = UploadHistoryDialog.newInstance(parentShell, numeroContribuable,
				validationPerformed, status, historyEntry, new HistoryCallbackHandler(client));
		// Opened last; the callback handler keeps the client so the dialog can request validation
		// URLs later.
		dlg.open();
	}

	/**
	 * @param numeroContribuable le No de contribuable
	 * @return le contenu de l'historique spécifique au contribuable demandé, ou une liste vide s'il y a une erreur
	 */
	private @NonNull Collection<UploadHistoryEntry> loadUploadHistory(NoContribuable numeroContribuable) {
		// Reads the history file at the configured path and filters it by tax payer; an
		// IOException, such as an unreadable file, yields an empty list, so no status query
		// follows.
		Collection<UploadHistoryEntry> history;
		try {
			// On error, log it and continue with an empty history
			UploadHistory uploadHistory = UploadHistory.loadHistory(UploadCdConfiguration.getUploadHistoryFile());
			history = uploadHistory.getHistory(numeroContribuable);
		} catch (IOException e) {
			history = Collections.emptyList();
			LOG.error("Cannot access upload history (no access right or possible data corruption), assume empty history.",
					e);
		}
		return history;
	}

	private static void openSummary(UploadHistoryEntry historyEntry, UploadStatusDTO status)
			throws UploadException, InterruptedException {
		// These asserts run only with assertions enabled; they require complete entry fields, a
		// non-empty declaration code, matching GUIDs and the VALIDATED_WITH_CODE_DI state, the
		// same state runInternal filters for.
		assert historyEntry != null && status != null;
		UUID guid = historyEntry.getGuid();
		NoContribuable numeroContribuable = historyEntry.getNumeroContribuable();
		Instant pdfTimestamp = historyEntry.getPdfTimestamp();
		ExpertDisplayInfoDTO[] summaryExpertDisplayDTOs = historyEntry.getSummaryExpertDisplayDTOs();
		assert guid != null && numeroContribuable != null && pdfTimestamp != null
				&& summaryExpertDisplayDTOs != null : "invalid null member: " + historyEntry;
		String declarationCode = status.getDeclarationCode();
		Instant uploadDate = status.getTimestamp();
		UploadValidationStatus validationStatus = status.getValidationStatus();
		assert declarationCode != null && declarationCode.length() > 0 && uploadDate != null :
				"invalid null member: " + status;
		assert guid.equals(status.getGuid()) : "guid mismatch: " + historyEntry + " vs. " + status;
		assert validationStatus == UploadValidationStatus.VALIDATED_WITH_CODE_DI;

		// Render the summary page
		Instant summaryTimestamp = Instant.now();
		// The print configuration carries the declaration code and the timestamp stored with the
		// history entry, while the file name uses the current time.
		FormRendererConfiguration config = JuUtil.newPrintConfiguration();
		JuUtil.prepareSummaryPagePrint(config, declarationCode, pdfTimestamp);

		// Fill in summary file path
		String fileName = numeroContribuable
				+ "_" + Long.toHexString(guid.getMostSignificantBits()).toUpperCase()
				+ "_" + DATE_TIME_FORMATTER_FNAME.format(summaryTimestamp)
				+ ".pdf";
		// The name joins the tax payer number, the upper-case hex of the GUID's high 64 bits (255
		// gives "FF", a negative value gives 16 digits) and the current time. If mkdirs fails,
		// opening the stream throws an IOException that becomes an UploadException.
		File uploadDir = UploadCdConfiguration.getUploadDirectory();
		//noinspection ResultOfMethodCallIgnored
		uploadDir.mkdirs();
		File dest = new File(uploadDir, fileName);

		// Generate summary PDF
		TaxmeController ctrl = TaxmeController.getInstance();
		OutputStream summaryFileStream = null;
		try {
			// A write failure becomes an UploadException carrying dialog label and title keys; a
			// rendering failure becomes one without them.
			summaryFileStream = new BufferedOutputStream(new FileOutputStream(dest));
			ConverterContext ctx =
					new ConverterContext(ctrl.getLocalizationHelper(), ctrl.getTmoCdSession().getDataModel(), null);
			FormRenderer renderer = FormRendererFactory.createRenderEngine(config, 0, ctx, ctrl.getImageSource());
			renderer.render(Arrays.asList(summaryExpertDisplayDTOs), summaryFileStream);
		} catch (IOException e) {
			throw new UploadException("Failed to write to summary file", e, "label.dialog.summary.ioexception",
					"title.dialog.summary.ioexception");
		} catch (FormRendererException e) {
			throw new UploadException("Form rendering for summary page failed", e);
		} finally {
			// The stream is closed before the viewer is launched, so the viewer gets a complete
			// file; closing errors are ignored.
			IOUtils.closeQuietly(summaryFileStream);
		}

		// Open file with default PDF viewer
		LaunchUtil.launchPdfReader(dest.getAbsolutePath());
	}

	/**
	 * Injecte les valeurs dans les éléments de valeur du récapitulatif, selon leur clé de datamodel. Les types
	 * supposés sont toujours String.
	 *
	 * @param injectedValues valeurs à injecter
	 * @param summaryExpertDisplayDTOs DTO contenant le recapitulatif à recopier
	 */
	private static void injectValuesInSummary(Map<String, String> injectedValues, ExpertDisplayInfoDTO[] summaryExpertDisplayDTOs) {
		// Each ValueItemDTO whose data model key is in the map gets a new ModelItemDTO in
		// STATE_OK, marked touched, in place of its model item. The caller's map is emptied as
		// values are used. With keys k1 and k2 where only k1 matches, k1 is injected and removed,
		// and the warning lists k2.
		for (ExpertDisplayInfoDTO summaryExpertDisplayDTO : summaryExpertDisplayDTOs) {
			for (ExpertDisplayInfoDTO.ItemDTO item : summaryExpertDisplayDTO.getItems()) {
				if (!(item instanceof ExpertDisplayInfoDTO.ValueItemDTO)) {
					continue;
				}

				ExpertDisplayInfoDTO.ValueItemDTO value = (ExpertDisplayInfoDTO.ValueItemDTO) item;
				String dmk = value.getDataModelKey();
				String injectedValue = injectedValues.get(dmk);
				if (injectedValue == null) {
					continue;
				}
				// Mock ModelItem
				ModelItemDTO injectedValueItem = new ModelItemDTO(injectedValue, ModelItemDTO.STATE_OK);
				injectedValueItem.setTouched();
				value.setModelItem(injectedValueItem);

				// Removing the key means a value goes only to the first item with that key; once
				// the map is empty the inner loop stops.
				injectedValues.remove(dmk);
				if (injectedValues.isEmpty()) {
					break;
				}
			}
		}

		// some values weren't used
		if (!injectedValues.isEmpty()) {
			LOG.warn("Failed to inject values in summary pages for DMK(s): " + injectedValues.keySet());
		}
	}

	/**
	 * Orders statuses by their Instant timestamp, so the maximum is the latest upload.
	 */
	private static final @NonNull Comparator<UploadStatusDTO> UPLOAD_DATE_COMPARATOR = Comparator.comparing(UploadStatusDTO::getTimestamp);

	/**
	 * Implémentation de {@link UploadHistoryDialog.UploadHistoryCallbackHandler} basée sur l'interface graphique
	 */
	private static class HistoryCallbackHandler implements UploadHistoryDialog.UploadHistoryCallbackHandler {

		/**
		 * The client used for login or passed in, used here only to build validation URLs.
		 */
		private final UploadServiceClient client;

		/**
		 * @param client non <code>null</code>; utilisé pour {@link #validateUpload(Shell, NoContribuable, UUID, UploadConfiguration.UploadType)}.
		 */
		public HistoryCallbackHandler(UploadServiceClient client) {
			// The client must be non-null, since validateUpload calls it directly.
			assert client != null;
			this.client = client;
		}

		@Override
		public boolean openSummary(Shell parentShell, UploadHistoryEntry historyEntry, UploadStatusDTO status) {
			// Returns true only after the PDF was written and the viewer launch was requested; an
			// UploadException is shown in a dialog, an interruption is only logged, and both
			// return false.
			try {
				JuUploadShowHistoryAction.openSummary(historyEntry, status);
				return true;
			} catch (UploadException e) {
				LOG.error("Failed to open summary page.", e);
				JuDialogUtil.showDialog(parentShell, e);
			} catch (InterruptedException e) {
				LOG.error("Current thread interrupted.", e);
			}
			return false;
		}

		@Override
		public boolean validateUpload(Shell parentShell, NoContribuable numeroContribuable, UUID guid,
				UploadConfiguration.UploadType uploadType) {
			URL url;
			try {
				// A URL that cannot be built returns false with only a log entry and no dialog; if
				// the browser fails to launch, OpenBrowserFailedDialog is shown with the URL.
				url = client.getValidationURL(numeroContribuable, guid, uploadType);
			} catch (IllegalArgumentException e) {
				LOG.error("Failed to construct validation url", e);
				return false;
			}

			// Invoke browser
			boolean success = LaunchUtil.launchBrowser(url.toExternalForm());
			if (!success) {
				new OpenBrowserFailedDialog(parentShell, url).open();
				return false;
			}
			return true;
		}

	}

	/**
	 * Interroge le user sur son no de contribuable
	 */
	private static class AskNumeroContribuableDialog extends Dialog {

		/**
		 * Used only to check the typed text; the stored value is produced by NoContribuable.parse.
		 */
		private final NoContribuableConverter converter = new NoContribuableConverter();

		private Text txt;
		/**
		 * Null until OK succeeds with a well-formed number, so a cancel leaves it null.
		 */
		private volatile NoContribuable numeroContribuable = null;

		public AskNumeroContribuableDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.translate("title.dialog.uploadHistory.askNumeroContribuable"));
		}

		@Override
		protected @NonNull Control createDialogArea(Composite parent) {
			// Lays out a label and a text field 200 pixels wide in one row, with 20-pixel side and
			// top margins.
			Composite panel = new Composite(parent, SWT.NONE);
			RowLayout layout = new RowLayout(SWT.HORIZONTAL);
			layout.marginWidth = 20;
			layout.marginTop = 20;
			panel.setLayout(layout);

			Label lbl = new Label(panel, SWT.NONE);
			lbl.setText(Messages.translate("label.dialog.uploadHistory.askTaxPayerNumber"));

			txt = new Text(panel, SWT.NONE);
			RowData data = new RowData();
			data.width = 200;
			txt.setLayoutData(data);
			// ENTER in the field fires default selection, which runs the same check as the OK
			// button.
			txt.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// nothing to do here
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
					// Validate number on ENTER
					okPressed();
				}
			});

			return panel;
		}

		@Override
		protected void okPressed() {
			// Without a text field there is nothing to read, so the dialog closes with the number
			// left null.
			if (txt == null) {
				super.okPressed();
				return;
			}

			// Check number formatting
			String numeroContribuable = txt.getText().trim();
			try {
				// Empty input raises the same ConvertException as a badly formed number, so both
				// take one error path.
				if (numeroContribuable.length() == 0) {
					throw new ConvertException("error.format.noContribuable");
				}

				TaxmeController ctrl = TaxmeController.getInstance();
				ConverterContext ctx =
						new ConverterContext(ctrl.getLocalizationHelper(), ctrl.getTmoCdSession().getDataModel(), null);
				converter.getObject(numeroContribuable, null, ctx);
			} catch (ConvertException e) {	// No stack needed here
				// Notify error
				JuDialogUtil.showDialog(getShell(), "title.dialog.uploadHistory.askNumeroContribuable.error", e.getMessage(),
						MessageDialog.ERROR, new String[] { "label.button.retour" }, 0);
				return;
			}

			// Reached only after the converter accepted the text, so the value is stored only when
			// its format is valid.
			this.numeroContribuable = NoContribuable.parse(numeroContribuable);
			super.okPressed();
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// OK is the default button; cancelling skips okPressed, so no number is set.
			createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.ok"), true);
			createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.cancel"), false);
		}

		/**
		 * @return the validated tax payer number, or <code>null</code> if the user canceled the dialog (without providing
		 * 	a tax payer number).
		 */
		public NoContribuable getNumeroContribuable() {
			// Read after open returns; null after a cancel, which runInternal treats as a
			// cancellation.
			return numeroContribuable;
		}
	}
}
