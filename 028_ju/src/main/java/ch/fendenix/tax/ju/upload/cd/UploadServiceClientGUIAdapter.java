package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.ju.upload.UnknownTaxPayerException;
import ch.fendenix.tax.ju.upload.UploadDataSource;
import ch.fendenix.tax.ju.upload.UploadServiceClient;
import ch.fendenix.tax.ju.upload.UploadStatusDTO;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Adapter that wraps the calls to the {@code UploadServiceClient} into SWT dialogs.
 *
 */
public class UploadServiceClientGUIAdapter {

	/* Parent shell used by the dialogs. */
	private final Shell parentShell;

	/* Upload service client. */
	private final UploadServiceClient client;



	/**
	 * Creates a {@code UploadServiceClientGUIAdapter} with the specified arguments.
	 * 
	 * @param parentShell parent shell used by the dialogs
	 * @param client the upload service client which performs the transmission to the server
	 */
	public UploadServiceClientGUIAdapter(final Shell parentShell, final UploadServiceClient client) {

		// A null shell is accepted and passed to the dialog as it is; only the client is required.
		if (client == null) {
			throw new NullPointerException("Upload service client cannot be null");
		}

		this.parentShell = parentShell;
		this.client = client;
	}

	/**
	 * Runs the specified task in a progress dialog and converts failures into upload exceptions.
	 * 
	 * @param task the upload task to be executed
	 * @return the result of the task
	 * @throws UploadException in case of a checked error occurred during the task
	 * @throws InterruptedException if the user interrupted the upload
	 */
	private <T> T runUploadTask(final AbstractUploadTask<T> task) throws UploadException, InterruptedException {

		// Must be called on the SWT UI thread, because the progress dialog is created and run
		// here.
		assert Display.getCurrent() != null;

		final TaxmeProgressMonitorDialog dlg = new TaxmeProgressMonitorDialog(this.parentShell);

		try {
			// Runs in a forked thread that the user can cancel; a cancellation comes out of this
			// call as InterruptedException.
			dlg.run(true, true, task);
		} catch (final InvocationTargetException e) {

			final Throwable cause = e.getCause();

			// The root cause is checked first, so an IOException wrapped at any depth gets the I/O
			// message, even under an unknown tax payer error.
			if (ExceptionUtils.getRootCause(cause) instanceof IOException) {
				throw new UploadException("IOException while performing task " + task.getClass().getName(), cause,
					"label.dialog.upload.ioexception", "title.dialog.upload.ioexception");

			} else if (cause instanceof UnknownTaxPayerException) {
				throw new UploadException("Unknown tax payer number for task " + task.getClass().getName(), cause,
					"label.dialog.upload.unknownTaxPayer", "title.dialog.upload.unknownTaxPayer");

			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				// Any other failure becomes a FatalUploadException.
				throw new FatalUploadException("Unexpected failure for task " + task.getClass().getName(), cause);
			}
		}

		// Reached only if the task ran without throwing.
		return task.getResult();
	}

	/**
	 * Uploads an archive.
	 * 
	 * @param archive archive contents
	 * @param checksum client-side checksum
	 * @return the UUID associated to the upload
	 * @throws UploadException in case of an error while performing the upload
	 * @throws InterruptedException if the user stopped the transmission
	 */
	public UUID upload(final byte[] archive, final String checksum) throws UploadException, InterruptedException {
		return uploadInternal(archive, checksum, null, false);
	}

	/**
	 * Uploads an archive associated to the specified CodeDI.
	 * 
	 * @param archive archive contents
	 * @param checksum client-side checksum
	 * @param codeDI CodeDI to associate the upload with
	 * @return the UUID associated to the upload
	 * @throws UploadException in case of an error while performing the upload
	 * @throws InterruptedException if the user stopped the transmission
	 */
	public UUID uploadWithCodeDI(final byte[] archive, final String checksum, final String codeDI)
		throws UploadException, InterruptedException {
		return uploadInternal(archive, checksum, codeDI, true);
	}

	private UUID uploadInternal(final byte[] archive, final String checksum, final String codeDI, final boolean withCodeDI)
		throws UploadException, InterruptedException {

		// A CodeDI may be given only for a CodeDI upload.
		assert withCodeDI || codeDI == null;
		// The value -1 is passed on to the task unchanged.
		final AbstractUploadTask<UUID> task = new AbstractUploadTask<UUID>("label.dialog.upload.uploadTask", -1, this.client) {

			@Override
			protected Callable<UUID> getCallable(final IProgressMonitor monitor) {
				return () -> {

					// The data source is built inside the task with the dialog's monitor, so
					// reading the archive drives the progress bar.
					final UploadDataSource source = new MonitoredDataSource(monitor, archive, UploadServiceClientGUIAdapter.this.client
						.getNumeroContribuable(), UploadServiceClientGUIAdapter.this.client.getYear(), checksum);

					if (withCodeDI) {
						return UploadServiceClientGUIAdapter.this.client.uploadWithCodeDI(source, codeDI);
					}
					return UploadServiceClientGUIAdapter.this.client.upload(source);
				};
			}
		};

		return runUploadTask(task);
	}

	/**
	 * Gets processing status for specified GUIDs
	 * 
	 * @param guids GUIDs
	 * @return processing status
	 * @throws UploadException in case of an error while performing the task
	 * @throws InterruptedException if the user stopped the task
	 */
	public List<UploadStatusDTO> getUploadStatus(final Collection<UUID> guids) throws UploadException,
		InterruptedException {

		final AbstractUploadTask<List<UploadStatusDTO>> task = new AbstractUploadTask<List<UploadStatusDTO>>(
			"label.dialog.upload.getStatusTask", this.client) {

			@Override
			protected Callable<List<UploadStatusDTO>> getCallable(final IProgressMonitor monitor) {
				return () -> UploadServiceClientGUIAdapter.this.client.getUploadStatus(guids);
			}
		};

		return runUploadTask(task);
	}

	/**
	 * Checks if the specified CodeDI is valid.
	 * 
	 * @param codeDI CodeDI
	 * @return true if the CodeDI is valid
	 * @throws UploadException in case of an error while performing the task
	 * @throws InterruptedException if the user stopped the task
	 */
	public boolean isCodeDIValid(final String codeDI) throws UploadException, InterruptedException {

		final AbstractUploadTask<Boolean> task = new AbstractUploadTask<Boolean>("label.dialog.upload.isCodeDIValid", this.client) {

			@Override
			protected Callable<Boolean> getCallable(final IProgressMonitor monitor) {
				return () -> UploadServiceClientGUIAdapter.this.client.isCodeDIValid(codeDI);
			}
		};

		// Unboxed here, so a null result from the client would throw NullPointerException.
		return runUploadTask(task).booleanValue();
	}

	/**
	 * @return true if the server performs upload validation
	 * @throws UploadException in case of an error while performing the task
	 * @throws InterruptedException if the user stopped the task
	 */
	public boolean isValidationPerformed() throws UploadException, InterruptedException {

		final AbstractUploadTask<Boolean> task = new AbstractUploadTask<Boolean>("label.dialog.upload.isValidationPerformedTask",
			this.client) {

			@Override
			protected Callable<Boolean> getCallable(final IProgressMonitor monitor) {
				return UploadServiceClientGUIAdapter.this.client::isValidationPerformed;
			}
		};

		return runUploadTask(task).booleanValue();
	}

	/**
	 * Sends the client log archive.
	 * 
	 * @param logArchive log archive
	 * @param source originator of the report
	 * @param correlationId a correlation ID
	 * @throws UploadException in case of an error while performing the task
	 * @throws InterruptedException if the user stopped the task
	 */
	public void sendUploadLog(final byte[] logArchive, final String source, final UUID correlationId)
		throws UploadException, InterruptedException {

		final AbstractUploadTask<Void> task = new AbstractUploadTask<Void>("label.dialog.upload.uploadLogReport", this.client) {

			@Override
			protected Callable<Void> getCallable(final IProgressMonitor monitor) {
				return () -> {
					UploadServiceClientGUIAdapter.this.client.sendUploadLog(logArchive, source, correlationId);
					// Void tasks must return null to satisfy Callable.
					return null;
				};
			}
		};

		runUploadTask(task);
	}
}
