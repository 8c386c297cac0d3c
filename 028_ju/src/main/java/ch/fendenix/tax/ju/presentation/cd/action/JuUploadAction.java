/*
 * Carries out the electronic submission of the open declaration, started from a menu entry or a
 * button. The run method checks that the declaration is open, saved, complete and set to the
 * code-DI upload type. It then logs in to the upload service, stops if a validation was already
 * done, asks for the code DI until the service accepts it, builds the archive under a progress
 * dialog, uploads it, records the result in the history file and opens the history view. While the
 * upload runs, root-logger events are captured in one shared cyclic buffer. A FatalUploadException
 * turns them into an error report the user may send, while an InterruptedException ends the flow
 * quietly.
 */
package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.presentation.cd.dialog.InputCodeDIDialog;
import ch.fendenix.tax.ju.presentation.cd.dialog.SendUploadErrorReportDialog;
import ch.fendenix.tax.ju.presentation.cd.dialog.ValidationAlreadyPerformedDialog;
import ch.fendenix.tax.ju.presentation.cd.util.JFaceTaskAdapter;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;
import ch.fendenix.tax.ju.presentation.cd.util.JuDialogUtil;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.ArchiveGenerationTask;
import ch.fendenix.tax.ju.upload.UploadConfiguration;
import ch.fendenix.tax.ju.upload.UploadConfiguration.UploadType;
import ch.fendenix.tax.ju.upload.UploadInfo;
import ch.fendenix.tax.ju.upload.UploadServiceClient;
import ch.fendenix.tax.ju.upload.UploadServiceClientFactory;
import ch.fendenix.tax.ju.upload.cd.ErrorReportGenerationTask;
import ch.fendenix.tax.ju.upload.cd.FatalUploadException;
import ch.fendenix.tax.ju.upload.cd.UploadCdConfiguration;
import ch.fendenix.tax.ju.upload.cd.UploadException;
import ch.fendenix.tax.ju.upload.cd.UploadHistory;
import ch.fendenix.tax.ju.upload.cd.UploadHistoryEntry;
import ch.fendenix.tax.ju.upload.cd.UploadServiceClientGUIAdapter;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action performing the electronic submission (upload) of the opened declaration.
 */
public class JuUploadAction extends ActionBase implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(JuUploadAction.class);

	/**
	 * Static, so one buffer serves every instance; it is attached to the root logger only between
	 * startBufferLogging and stopBufferLogging.
	 */
	private static final CyclicBufferAppender<ILoggingEvent> BUFFER_APPENDER = new CyclicBufferAppender<>();
	static {
		// Only the latest 1000 events are kept; older ones drop out, so a long upload reports just
		// its tail.
		BUFFER_APPENDER.setMaxSize(1000);
	}

	public JuUploadAction() {
		super("label.menu.upload", null, "icon.upload");
	}

	@Override
	@SuppressWarnings("TooBroadScope")
	public void run() {
		LOG.info("Upload action triggered");

		var parentShell = TaxmeController.getInstance().getShell();
		// Assigned in the inner finally, which runs before the outer catch, so by the time
		// handleFatalException is called the buffer is already detached and its events copied
		// here.
		List<ILoggingEvent> logEvents = Collections.emptyList(); // filled once buffered logging is stopped
		try {
			// Built outside the buffered section, so its refusals and model errors go straight to
			// the outer catches and never produce an error report.
			var request = buildUploadRequest(parentShell);

			// run the upload
			try {
				startBufferLogging();
				try {
					runInternal(parentShell, request);
				} catch (RuntimeException e) { // unexpected errors
					// Unexpected runtime failures are wrapped into an UploadException so the
					// handlers below, not the caller of run, deal with them.
					throw new UploadException("Unexpected failure", e);
				} finally {
					// Runs on every exit path, including cancellation, so the shared appender
					// never stays attached to the root logger after this upload.
					logEvents = stopBufferLogging();
				}
			} catch (FatalUploadException fatalException) { // fatal errors -> build the error report
				try {
					// Any exception here, including an InterruptedException from cancelling the
					// report progress dialog, is caught below and falls back to the plain error
					// dialog.
					handleFatalException(fatalException, logEvents, request);
				} catch (Exception e) {
					LOG.error("Failed to generate error report, fall-back to default error dialog", e);
					JuDialogUtil.showDialog(TaxmeController.getInstance().getShell(), fatalException);
				}
			}
		} catch (InterruptedException e) { // upload was canceled
			// Cancellation is expected, so only a short info line is logged and the stack trace
			// goes to debug level.
			LOG.info("Upload interrupted");
			LOG.debug("Upload interrupted", e);

		} catch (UploadException e) {
			// other upload errors are only shown to the user, no error report is generated
			LOG.error("Upload failed.", e);
			JuDialogUtil.showDialog(parentShell, e);
		}
	}

	/**
	 * Checks the preconditions in order: open, saved, complete, then the upload type. Each
	 * user-facing refusal shows an information dialog and throws InterruptedException, so run ends
	 * without an error. Bad model values throw UploadException instead.
	 */
	@NonNull
	private UploadRequest buildUploadRequest(Shell parentShell) throws InterruptedException, UploadException {
		TaxmeController ctrl = TaxmeController.getInstance();
		int year = ApplicationConfig.getInstance().getJahr();
		if (!ctrl.isDeclarationOpen()) {
			JuDialogUtil.showDialog(parentShell, "title.dialog.upload.notOpen", //$NON-NLS-1$
				"label.dialog.upload.notOpen", MessageDialog.INFORMATION, new String[]{ "label.button.retour" }, 0); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InterruptedException("Declaration not open.");
		}

		// A false result means the user declined to save, which is treated as a cancellation.
		if (!ctrl.askForSave()) {
			throw new InterruptedException("User aborted electronic sumbission process.");
		}
		int state = ctrl.getWizardDisplayInfoDTO().getNavigationDTO().getState();
		// Only the OK and WARNING navigation states count as complete; any other state stops here
		// with a dialog.
		if ((state != ModelItemDTO.STATE_OK) && (state != ModelItemDTO.STATE_WARNING)) {
			JuDialogUtil.showDialog(parentShell, "title.dialog.upload.notComplete", //$NON-NLS-1$
				"label.dialog.upload.notComplete", MessageDialog.INFORMATION, new String[]{ "label.button.retour" }, 0); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InterruptedException("Declaration not ready, cannot process further.");
		}

		DvbTaxSession session = ctrl.getTmoCdSession();
		String numeroContribuableStr = getRequiredStringValueFromModel(session, "Stammdaten.Declaration.NoContribuable");
		String uploadTypeStr = getRequiredStringValueFromModel(session, "Televersement.Type");

		NoContribuable numeroContribuable;
		try {
			numeroContribuable = NoContribuable.parse(numeroContribuableStr);
		} catch (IllegalArgumentException e) {
			// The assert flags a model that should never hold a malformed number; with assertions
			// disabled, the UploadException reports the failure instead.
			assert false : "Unexpected value in model for tax payer number: " + numeroContribuableStr;
			throw new UploadException("Cannot tax payer number from model", e);
		}

		UploadType uploadType;
		try {
			uploadType = UploadType.valueOf(uploadTypeStr);
		} catch (IllegalArgumentException e) {
			assert false : "Unexpected value in model for upload type: " + uploadTypeStr;
			throw new UploadException("Cannot parse upload type from model", e);
		}
		// Only the WITH_CODE_DI type leads to an upload; any other type shows a dialog and stops.
		if (uploadType != UploadType.WITH_CODE_DI) {
			JuDialogUtil.showDialog(parentShell, "title.dialog.upload.notUpload", //$NON-NLS-1$
				"label.dialog.upload.notUpload", MessageDialog.INFORMATION, new String[]{ "label.button.retour" }, 0); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InterruptedException("Will not perform upload with upload type: " + uploadTypeStr);
		}

		return new UploadRequest(numeroContribuable, year, uploadType);
	}

	/**
	 * Runs the upload for a request that buildUploadRequest has checked; cancelling any dialog
	 * throws InterruptedException, and service or archive failures throw UploadException.
	 */
	private void runInternal(Shell parentShell, UploadRequest request) throws InterruptedException, UploadException {
		assert request != null;

		TaxmeController ctrl = TaxmeController.getInstance();
		LOG.info("Starting upload procedure: {}", request);

		// login to the server using the tax payer number and the year
		UploadServiceClient client = UploadServiceClientFactory.login(request.numeroContribuable, request.year);
		LOG.debug("Loaded upload service client: {}", client.getDescription());
		UploadServiceClientGUIAdapter clientGUIAdapter = new UploadServiceClientGUIAdapter(parentShell, client);

		// abort if a validation was already performed
		boolean validationPerformed = clientGUIAdapter.isValidationPerformed();
		// A declaration whose validation was already performed on the server is not submitted
		// again; the user is told and the flow stops.
		if (validationPerformed) {
			ValidationAlreadyPerformedDialog dlg = new ValidationAlreadyPerformedDialog(parentShell);
			dlg.open();
			throw new InterruptedException("Validation already performed.");
		}
		LOG.debug("No previous validation detected");

		// confirm code DI again
		String codeDI = null;
		if (request.uploadType == UploadConfiguration.UploadType.WITH_CODE_DI) {
			// The dialog opens empty the first time, then pre-filled with the rejected code. For
			// example, a mistyped code reopens the dialog showing that code for correction, and
			// the loop ends only when the adapter accepts it or the user cancels.
			do {
				InputCodeDIDialog dlg = new InputCodeDIDialog(parentShell, codeDI);
				if (dlg.open() != Window.OK) {
					throw new InterruptedException("Code-DI input cancelled");
				}
				codeDI = dlg.getCodeDI();
			} while (!clientGUIAdapter.isCodeDIValid(codeDI));
		}
		LOG.debug("Code DI is valid, proceeding with archive generation");

		// prepare the xml-file and generate the ZIP
		var archiveStream = new ByteArrayOutputStream(500 * 1024);
		var archiveTask = generateArchive(ctrl, archiveStream, request.numeroContribuable, codeDI);
		// Digest and timestamp are read from the task after it has finished writing the archive.
		String digest = archiveTask.getDigest();
		Instant timestamp = archiveTask.getTimestamp();

		byte[] archive = archiveStream.toByteArray();
		LOG.debug("Archive generation: {} bytes successfully generated (digest: {}).", //$NON-NLS-1$
			Integer.valueOf(archive.length), digest);

		// Stays null only for a type other than WITH_CODE_DI, which buildUploadRequest already
		// refuses; saveToHistory asserts it is set.
		UUID guid = null;

		// ** upload the archive **
		LOG.debug("Starting upload now");
		if (request.uploadType == UploadType.WITH_CODE_DI) {
			guid = clientGUIAdapter.uploadWithCodeDI(archive, digest, codeDI);
		}
		LOG.info("Upload completed with guid {} generating summary page", guid);
		// no exception? Upload successful!

		// pick two pages for a summary display
		ExpertDisplayInfoDTO[] summaryExpertDisplayDTOs = new ExpertDisplayInfoDTO[]{
			ctrl.getExpertDisplayInfoDTO("Synthese", ExpertDisplayInfoDTO.MODE_PRINT),
			ctrl.getExpertDisplayInfoDTO("impot_page1", ExpertDisplayInfoDTO.MODE_PRINT)
		};
		LOG.debug("Summary page prepared: persist transaction to history.");

		// cache summary information, for later viewing on upload history partview
		saveToHistory(guid, request.numeroContribuable, timestamp, request.uploadType, summaryExpertDisplayDTOs);
		LOG.info("Upload finished normally, transaction guid: {}", guid);

		// The history view opens after success, so the user sees the new entry.
		var uploadShowHistoryAction = new JuUploadShowHistoryAction();
		uploadShowHistoryAction.run();
	}

	/**
	 * Returns the toString of the model item's value. A missing item, a null value or an empty
	 * string all throw UploadException, so despite the annotation the result is never null.
	 */
	@Nullable
	private String getRequiredStringValueFromModel(DvbTaxSession session, String dmk) throws UploadException {
		String ret = null;
		ModelItemDTO item = session.getModelItem(dmk);
		if (item != null) {
			final var value = item.getValue();
			if (value != null) {
				ret = value.toString();
			}
		}
		if (ret == null || ret.length() == 0) { // if null or empty
			assert false : "Illegal state: performing upload with incomplete model.";
			throw new UploadException("Failed to value from model: " + dmk);
		}
		return ret;
	}

	/**
	 * Writes the summary print values (current time and code DI) into the session before
	 * archiving, so they are part of the archive. It then runs the archive task under a progress
	 * dialog and returns the task, from which the caller reads the digest and timestamp.
	 */
	@NonNull
	private ArchiveGenerationTask generateArchive(TaxmeController ctrl,
		OutputStream archiveStream,
		NoContribuable numeroContribuable, String codeDI) throws InterruptedException, UploadException {
		assert archiveStream != null;
		assert numeroContribuable != null;

		// prepare the xml-file and generate the ZIP
		DvbTaxSession session = ctrl.getTmoCdSession();
		// set some values of the model before it is archived
		session.update(JuUtil.createSummaryPrintValues(Instant.now(), codeDI), true, true, null);

		var ctx = new AbstractConverter.ConverterContext(ctrl.getLocalizationHelper(), session.getDataModel(), null);
		UploadInfo uploadInfo = UploadInfo.newBuilder(session.getDataModel(), null)
			.withCodeDI(codeDI)
			.withSystemInfo(JuCdApplicationConfig.getSystemInfo())
			.build();
		var archiveGenTask = new ArchiveGenerationTask(
			session,
			ctx,
			ctrl.getImageSource(),
			archiveStream,
			uploadInfo,
			null,
			null,
			Collections.emptyList(),
			null);
		runArchiveGenerationTaskWithDialog(archiveStream, archiveGenTask);

		return archiveGenTask;
	}

	/**
	 * Runs the task forked and cancelable. A cancel surfaces as InterruptedException, and a
	 * failure inside the task arrives as InvocationTargetException and is mapped below.
	 */
	private void runArchiveGenerationTaskWithDialog(OutputStream archiveStream,
		ArchiveGenerationTask archiveGenTask) throws InterruptedException, UploadException {
		var dlg = new TaxmeProgressMonitorDialog(TaxmeController.getInstance().getShell());
		try {
			dlg.run(true, true, new JFaceTaskAdapter(archiveGenTask));
		} catch (InvocationTargetException e) {
			// errors are propagated as they are, other causes are wrapped into an UploadException
			Throwable cause = e.getCause();
			// Errors are rethrown unchanged.
			if (cause instanceof Error) {
				throw (Error) cause;
			}

			// IOException and NoSuchAlgorithmException get their own dialog messages; any other
			// cause is wrapped together with the InvocationTargetException itself.
			if (cause instanceof IOException) {
				throw new UploadException("Generation of the archive file failed.", cause,
					"label.dialog.upload.archivegeneration.ioexception", //$NON-NLS-1$
					"title.dialog.upload.archivegeneration.ioexception"); //$NON-NLS-1$

			}
			if (cause instanceof NoSuchAlgorithmException) {
				throw new UploadException("Message digest not supported by this java implementation.", cause,
					"label.dialog.upload.archivegeneration.error", //$NON-NLS-1$
					"title.dialog.upload.archivegeneration.error"); //$NON-NLS-1$
			}
			throw new UploadException("Archive generation: unexpected failure", e,
				"label.dialog.upload.archivegeneration.error", //$NON-NLS-1$
				"title.dialog.upload.archivegeneration.error"); //$NON-NLS-1$
		} finally {
			// For the ByteArrayOutputStream used by runInternal, closing has no effect, so
			// toByteArray still returns the archive afterwards.
			IOUtils.closeQuietly(archiveStream);
		}
	}

	/** Persists this summary succeeded upload transaction in the upload history, for later viewing on upload history partview. */
	private void saveToHistory(UUID guid, NoContribuable numeroContribuable, Instant pdfTimestamp,
		UploadType uploadType, ExpertDisplayInfoDTO[] summaryExpertDisplayDTO) throws UploadException {
		assert guid != null && numeroContribuable != null && pdfTimestamp != null && uploadType != null;

		// save upload history
		File historyFile = UploadCdConfiguration.getUploadHistoryFile();
		UploadHistory uh = null;
		try {
			// On IOException, a copy of the file is saved beside it and the file is deleted, and
			// the load is retried below; only a second failure is fatal.
			uh = UploadHistory.loadHistory(historyFile);
		} catch (IOException e) {
			// attempt to back-up the corrupted file and erase it
			LOG.error(
				"Cannot load history. Maybe a corrupted file? Attempt to perform a backup and proceed with empty history"); //$NON-NLS-1$
			File parent = historyFile.getParentFile();
			if (parent != null) {
				try {
					// createTempFile gives each backup a unique name of the form
					// history_..._backup.dat, so earlier backups are not overwritten.
					File backup = File.createTempFile("history_", "_backup.dat", parent); //$NON-NLS-1$ //$NON-NLS-2$
					FileUtils.copyFile(historyFile, backup);
					LOG.info("Backup created from history file {} to {}", historyFile, backup); //$NON-NLS-1$
				} catch (IOException e2) {
					LOG.error("Failed to created history backup", e2); //$NON-NLS-1$
				}
			} else {
				LOG.error("Cannot create history backup (no parent directory for history file {})", //$NON-NLS-1$
					historyFile);
			}
			// Deletion happens even when the backup failed, so the retry does not read the same
			// file again.
			boolean deleted = historyFile.delete();
			LOG.debug("Removing previous history file successful: {}", Boolean.valueOf(deleted)); //$NON-NLS-1$
		}
		// second attempt
		if (uh == null) {
			try {
				uh = UploadHistory.loadHistory(UploadCdConfiguration.getUploadHistoryFile());
			} catch (IOException e) {
				// unrecoverable error
				throw new UploadException("Cannot load history.", e); //$NON-NLS-1$
			}
		}
		try {
			uh.addEntry(new UploadHistoryEntry(guid, numeroContribuable, pdfTimestamp, uploadType,
				summaryExpertDisplayDTO));
			// The new entry is only written to disk by persist; an IOException in either step
			// aborts with UploadException.
			uh.persist();
		} catch (IOException e) {
			// unrecoverable error
			throw new UploadException("Cannot save to history.", e); //$NON-NLS-1$
		}
	}

	/**
	 * The cast only works when SLF4J is bound to logback; any failure is logged and the upload
	 * continues without captured events.
	 */
	private void startBufferLogging() {
		try {
			final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
			lc.getLogger("root").addAppender(BUFFER_APPENDER); //$NON-NLS-1$
			BUFFER_APPENDER.start();
			LOG.debug("Buffered logger started"); //$NON-NLS-1$
		} catch (Exception e) {
			// an unmodifiable logger is not an application fatal error, it just means we will not include a
			// log summary in the error report
			LOG.warn("Failed to start buffered logging", e); //$NON-NLS-1$
		}
	}

	@NonNull
	private List<ILoggingEvent> stopBufferLogging() {
		try {
			final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
			lc.getLogger("root").detachAppender(BUFFER_APPENDER); //$NON-NLS-1$
			List<ILoggingEvent> logEvents = new ArrayList<>(BUFFER_APPENDER.getLength());
			for (int i = 0; i < BUFFER_APPENDER.getLength(); i++) {
				logEvents.add(BUFFER_APPENDER.get(i));
			}
			BUFFER_APPENDER.stop();
			LOG.debug("Buffered logger stopped"); //$NON-NLS-1$
			return logEvents;
		} catch (Exception e) {
			// an unmodifiable logger is not an application fatal error, it just means we will not include a
			// log summary in the error report
			LOG.warn("Failed to stop buffered logging", e); //$NON-NLS-1$
			return Collections.emptyList();
		}
	}

	/**
	 * Writes the error report into memory under a progress dialog, using a fresh random
	 * correlation id and the current time. It then passes the bytes, with the tax payer number,
	 * year, id and application version, to the send dialog.
	 */
	private void handleFatalException(FatalUploadException fatalException, List<ILoggingEvent> logEvents,
		UploadRequest request) throws InvocationTargetException, InterruptedException {
		assert fatalException != null && logEvents != null;
		LOG.error("Fatal exception encountered during upload", fatalException); //$NON-NLS-1$
		Shell parentShell = TaxmeController.getInstance().getShell();

		var baos = new ByteArrayOutputStream();
		var timestamp = Instant.now(); // time of the failure handling
		var correlationId = UUID.randomUUID(); // random correlation id for the report
		var task = new ErrorReportGenerationTask(fatalException, timestamp, correlationId, logEvents, baos);
		TaxmeProgressMonitorDialog reportDlg = new TaxmeProgressMonitorDialog(parentShell);
		reportDlg.run(true, true, task);

		// offer to send the generated error report
		var errorDlg = new SendUploadErrorReportDialog(
			parentShell,
			request.numeroContribuable,
			request.year,
			correlationId,
			TaxmeConfig.getApplicationVersion(),
			baos.toByteArray());
		errorDlg.open();
	}

	@Override
	public void init(IButtonItem buttonDTO) {
		// nothing to do
	}

	/**
	 * Delegates to run, so the button and the menu take the same path.
	 */
	@Override
	public void execute(IButtonItem buttonDTO) {
		run();
	}

	/** A minimalistic DTO to store request data for actual execution. */
	private static class UploadRequest {
		final NoContribuable numeroContribuable;
		final int year;
		final UploadConfiguration.UploadType uploadType;

		UploadRequest(NoContribuable numeroContribuable, int year, UploadType uploadType) {
			// A year of zero or less, or a null field, breaks the assumptions of the upload and
			// history steps.
			assert numeroContribuable != null && year > 0 && uploadType != null;
			this.numeroContribuable = numeroContribuable;
			this.year = year;
			this.uploadType = uploadType;
		}
	}

}
