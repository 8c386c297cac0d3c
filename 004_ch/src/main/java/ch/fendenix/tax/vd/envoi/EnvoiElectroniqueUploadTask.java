/*
 * Runs the electronic filing upload as a progress-monitored job: it logs in, settles any earlier
 * upload by asking the user whether to overwrite it, then streams the tax archive and attachments
 * to the service and shows the outcome. Every service call goes through executeCall, which runs
 * the call on its own single-thread executor, polls it every second so the monitor's cancel button
 * stays live, and can enforce a timeout. Messages and questions reach the user through the
 * callback handler, and service or I/O errors leave run wrapped in InvocationTargetException. Once
 * login has returned a session, the finally block disposes it whatever happens next.
 */
package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueOperation.OperationStatus;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.input.ProxyInputStream;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class EnvoiElectroniqueUploadTask implements IRunnableWithProgress {

	private static final Logger LOG = LoggerFactory.getLogger(EnvoiElectroniqueUploadTask.class);

	/**
	 * Milliseconds of each wait on the pending call before the cancel check runs.
	 */
	private static final int CANCEL_POLLING_RATE = 1000;

	/**
	 * Default limit for one call, 90000 ms or 90 seconds; the upload call passes -1 to disable it.
	 */
	private static final long DEFAULT_OPERATION_TIMEOUT = 90000l;

	private final UploadUserCallbackHandler callbackHandler;

	private final EnvoiElectroniqueService service;

	private final EnvoiElectroniqueServiceRequest request;

	private final InputStream taxArchiveStream;

	private final InputStream attachmentsStream;

	private final int taxArchiveSize;

	private final int attachmentsSize;

	public EnvoiElectroniqueUploadTask(final UploadUserCallbackHandler callbackHandler, final EnvoiElectroniqueService service,
			final EnvoiElectroniqueServiceRequest request, final InputStream taxArchiveStream, final InputStream attachmentsStream, final int taxArchiveSize,
			final int attachmentsSize) {
		if (service == null || callbackHandler == null || request == null || taxArchiveStream == null) {
			throw new NullPointerException("invalid null argument");
		} else if (taxArchiveSize < 0) {
			throw new IllegalArgumentException("archive size must be positive");
		}
		this.service = service;
		this.callbackHandler = callbackHandler;
		this.request = request;
		this.taxArchiveStream = taxArchiveStream;
		this.attachmentsStream = attachmentsStream;
		this.taxArchiveSize = taxArchiveSize;
		this.attachmentsSize = attachmentsSize;
	}

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// An UNKNOWN total gives an indeterminate bar while the login call is pending.
		monitor.beginTask(Messages.translate("label.dialog.envoi.task.upload.login"), IProgressMonitor.UNKNOWN);
		// Declared outside the try so that the finally block can dispose the session when a later
		// step throws; it stays null if login itself fails.
		EnvoiElectroniqueServiceSession sessionToDispose = null;
		try {
			final EnvoiElectroniqueServiceResponse loginResponse = executeCall(monitor, new Callable<EnvoiElectroniqueServiceResponse>() {

				@Override
				public EnvoiElectroniqueServiceResponse call() throws Exception {
					return service.login(request);
				}
			});
			// The session is also kept in a final local so that the anonymous callables below can
			// capture it.
			final EnvoiElectroniqueServiceSession uploadSession = sessionToDispose = loginResponse.getSession();
			final OperationStatus loginStatus = loginResponse.getStatus();
			switch (loginStatus) {
			case OK: {
				LOG.info("Login OK, no previous upload detected");
			}
				break;
			case CONFIRM_OVERWRITE: {
				LOG.info("Previous upload detected, asking for user confirmation");
				// If the user declines, the service is told to cancel the overwrite and its
				// acknowledgement is shown. The InterruptedException then ends the task, which
				// IRunnableWithProgress treats as a cancellation.
				if (!callbackHandler.showConfirmMsg(loginResponse)) {
					monitor.beginTask(Messages.translate("label.dialog.envoi.task.upload.cancelOverwrite"), IProgressMonitor.UNKNOWN);
					final EnvoiElectroniqueServiceResponse cancelOverwriteResponse = executeCall(monitor, new Callable<EnvoiElectroniqueServiceResponse>() {

						@Override
						public EnvoiElectroniqueServiceResponse call() throws Exception {
							return service.cancelOverwrite(uploadSession);
						}
					});
					final OperationStatus cancelOverwriteStatus = cancelOverwriteResponse.getStatus();
					if (cancelOverwriteStatus == OperationStatus.CANCEL_OVERWRITE_ACK_RETURN_CODE) {
						callbackHandler.showMsg(cancelOverwriteResponse);
					} else {
						LOG.warn("Unknown status for cancel-overwrite operation: " + cancelOverwriteStatus);
					}
					// no need to create dialog message here
					throw new InterruptedException("Cancelled overwritting.");
				}

				monitor.beginTask(Messages.translate("label.dialog.envoi.task.upload.confirmOverwrite"), IProgressMonitor.UNKNOWN);
				final EnvoiElectroniqueServiceResponse confirmOverwriteResponse = executeCall(monitor, new Callable<EnvoiElectroniqueServiceResponse>() {

					@Override
					public EnvoiElectroniqueServiceResponse call() throws Exception {
						return service.confirmOverwrite(uploadSession);
					}
				});
				final OperationStatus confirmOverwriteStatus = confirmOverwriteResponse.getStatus();
				// Any status other than OK after confirming stops the run before anything is
				// uploaded.
				if (confirmOverwriteStatus != OperationStatus.OK) {
					throw new EnvoiElectroniqueServiceException("Invalid status for confirm-overwrite operation: " + confirmOverwriteStatus);
				}
			}
				break;
			// These are refusals the service reports: the user sees its message and run returns
			// normally without uploading, and the session is still disposed.
			case AUTHENTICATION_FAILED:
			case MAX_UPLOAD_COUNT_REACHED:
			case OUT_OF_PERIOD:
			case WRONG_FISCAL_YEAR:
			case APPEAL_TIME_EXPIRED:
			case MAX_TRY_NUMBER_REACHED: {
				LOG.error("Login failed with status {}", loginStatus);
				callbackHandler.showMsg(loginResponse);
				return;
			}
			// A login status outside the handled ones fails the run as a service error.
			default:
				throw new EnvoiElectroniqueServiceException("Invalid response code for login operation: " + loginStatus);
			}
			monitor.beginTask(Messages.translate("label.dialog.envoi.task.upload.transmission"), taxArchiveSize);
			// The wrapper reports each read's byte count to the monitor, so the progress bar
			// follows how much the service has consumed; n is -1 at end of stream and is skipped.
			final InputStream monitoredTaxarchiveStream = new ProxyInputStream(taxArchiveStream) {

				@Override
				protected void afterRead(int n) throws IOException {
					if (n > 0) {
						monitor.worked(n);
					}
				}
			};
			monitor.beginTask(Messages.translate("label.dialog.envoi.task.upload.transmission"), attachmentsSize);
			final InputStream monitoredAttachmentsStream = new ProxyInputStream(attachmentsStream) {

				@Override
				protected void afterRead(int n) throws IOException {
					if (n > 0) {
						monitor.worked(n);
					}
				}
			};
			// Passing -1 removes the time limit so that a large transfer is not cut off after 90
			// seconds; the cancel polling still applies.
			final EnvoiElectroniqueServiceResponse uploadPhaseResponse = executeCall(monitor, new Callable<EnvoiElectroniqueServiceResponse>() {

				@Override
				public EnvoiElectroniqueServiceResponse call() throws Exception {
					return service.upload(uploadSession, monitoredTaxarchiveStream, monitoredAttachmentsStream);
				}
			}, -1l /* no timeout */);
			final OperationStatus uploadTaxarchiveStatus = uploadPhaseResponse.getStatus();
			switch (uploadTaxarchiveStatus) {
			case OK:
				// GOOD!
				break;
			// These statuses are treated as failures the service reported: the response message is
			// shown below and run ends without throwing.
			case INVALID_ARCHIVE:
			case INFECTED_UPLOAD:
				LOG.error("Upload failed with error: {}", uploadTaxarchiveStatus);
			case WRONG_FORMAT_PJ_ZIP:
				LOG.error("Upload failed with error: {}", uploadTaxarchiveStatus);
			case APP_NOT_VALIDATED:
				LOG.error("Upload failed with error: {}", uploadTaxarchiveStatus);
				// in all these cases, the message is displayed below and the method finishes
				break;
			default:
				throw new EnvoiElectroniqueServiceException("Invalid status for upload operation: " + uploadTaxarchiveStatus);
			}
			// Shown both for success and for the handled failures; only the log line differs.
			callbackHandler.showMsg(uploadPhaseResponse);
			if (uploadTaxarchiveStatus == OperationStatus.OK) {
				LOG.info("Upload terminated normally.");
			} else {
				LOG.error("Upload did not succeed: {}", uploadTaxarchiveStatus);
			}
		} catch (final EnvoiElectroniqueServiceException | IOException e) {
			// Checked service and I/O errors are wrapped as IRunnableWithProgress requires, while
			// InterruptedException passes through unchanged as a cancellation.
			throw new InvocationTargetException(e);
		} finally {
			// Dispose runs on success, refusal, cancellation and error alike.
			if (sessionToDispose != null) {
				sessionToDispose.dispose();
			}
		}
	}

	/**
	 * Applies the 90-second default limit.
	 */
	private EnvoiElectroniqueServiceResponse executeCall(final IProgressMonitor monitor, final Callable<EnvoiElectroniqueServiceResponse> call)
			throws EnvoiElectroniqueServiceException, IOException, InterruptedException {
		return executeCall(monitor, call, DEFAULT_OPERATION_TIMEOUT);
	}

	/**
	 * Submits the call, then waits in one-second slices; after each slice without a result it
	 * checks the monitor for cancellation. With a non-negative timeout it throws IOException once
	 * more than timeout ms have passed since submission, so with 90000 the call gets about 90
	 * polls.
	 */
	private EnvoiElectroniqueServiceResponse executeCall(final IProgressMonitor monitor, final Callable<EnvoiElectroniqueServiceResponse> call, final long timeout)
			throws EnvoiElectroniqueServiceException, IOException, InterruptedException {
		assert call != null;
		ExecutorService executor = null;
		EnvoiElectroniqueServiceResponse response = null;
		try {
			// A fresh executor per call keeps one hung call from blocking the next.
			executor = Executors.newSingleThreadExecutor();
			final Future<EnvoiElectroniqueServiceResponse> result = executor.submit(call);
			
			final long startTime = System.currentTimeMillis();
			do {
				try {
					response = result.get(CANCEL_POLLING_RATE, TimeUnit.MILLISECONDS);
				} catch (final TimeoutException e ) {
					// check cancel button
					VdUtil.checkCancel(monitor);
				}
				// check timeout unconditionally
				if (timeout >= 0 && startTime + timeout < System.currentTimeMillis()) {
					// assume timeout and fail
					throw new IOException("Operation timed out");
				}
			} while (response == null);
		} catch (final ExecutionException e) {
			// The task's own exception is rethrown as its original type, so callers see service,
			// I/O and interruption errors unchanged; any other checked cause is wrapped in a
			// RuntimeException.
			final Throwable cause = e.getCause();
			if (cause instanceof Error) {
				throw (Error) cause;
			} else if (cause instanceof EnvoiElectroniqueServiceException) {
				throw (EnvoiElectroniqueServiceException) cause;
			} else if (cause instanceof IOException) {
				throw (IOException) cause;
			} else if (cause instanceof InterruptedException) {
				throw (InterruptedException) cause;
			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else {
				throw new RuntimeException("Undeclared throwable", cause);
			}
		} finally {
			if (executor != null) {
				// shutdownNow interrupts the worker if it is still running, as after a timeout or
				// cancellation, and frees its thread.
				executor.shutdownNow();
			}
		}
		// if we reach here, we have the service response
		final OperationStatus status = response.getStatus();
		// These two statuses are handled here for every call, so callers never receive them: the
		// message is shown and InterruptedException stops the run as a cancellation.
		switch (status) {
		case GENERAL_FAILURE:
		case SERVICE_UNAVAILABLE: {
			callbackHandler.showMsg(response);
			throw new InterruptedException("Cannot go further: " + status);
		}
		default:
		}
		return response;
	}
}
