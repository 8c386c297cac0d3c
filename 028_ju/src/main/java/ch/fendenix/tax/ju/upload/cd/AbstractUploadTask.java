package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ju.upload.UploadServiceClient;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractUploadTask<T> implements IRunnableWithProgress {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractUploadTask.class);
	/**
	 * Cancellation is checked once per second while the call runs.
	 */
	private static final int POLLING_RATE = 1000; /* In millis */
	private final String msgKey;
	private final int workAmount;
	private final UploadServiceClient client;

	private volatile T result = null;


	public AbstractUploadTask(String msgKey, UploadServiceClient client) {
		// Without a work amount the monitor shows indeterminate progress.
		this(msgKey, IProgressMonitor.UNKNOWN, client);
	}

	public AbstractUploadTask(String msgKey, int workAmount, UploadServiceClient client) {
		if (msgKey == null)
			throw new NullPointerException("msgKey cannot be null");
		if (client == null)
			throw new NullPointerException("client cannot be null");
		this.msgKey = msgKey;
		this.workAmount = workAmount;
		this.client = client;
	}



	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(Messages.translate(msgKey), workAmount);
		// The result is stored in a volatile field so another thread can read it through getResult
		// once run returns.
		this.result = processCall(monitor, getCallable(monitor));
	}

	/**
	 * Gets the callable to run in the context of the monitor.
	 * @param monitor The monitor
	 * @return Callable to run.
	 */
	protected abstract Callable<T> getCallable(IProgressMonitor monitor);

	private T processCall(
			IProgressMonitor monitor,
			Callable<T> callable)
		throws InvocationTargetException, InterruptedException
	{
		// Honor null monitor convention
		if (monitor == null) {
			try {
				return callable.call();
			}
			catch (Exception e) {
				throw new InvocationTargetException(e);
			}
		}

		final Future<T> call;
		try {
			// A new single-thread executor is created on each call and never shut down here.
			call = Executors.newSingleThreadExecutor().submit(callable);
		}
		catch (RejectedExecutionException ree) {
			// Should never happen, log error
			LOG.error("Failed to use executor", ree);
			try {
				return callable.call();
			}
			catch (Exception e) {
				throw new InvocationTargetException(e);
			}
		}
		T result = null;
		try {
			while (true) {
				try {
					result = call.get(POLLING_RATE, TimeUnit.MILLISECONDS);
				}
				catch (TimeoutException e) {
					// Poll for monitor cancellation
					if (monitor.isCanceled()) {
						// Shutting down the client aborts the running request; the call then fails
						// with an IOException and leaves the loop through ExecutionException.
						client.shutdown();
						// Once connection is closed, the stream is closed throwing an IOException
						// Therefore we must wait for call to end, which may happen almost immediately
						result = call.get();
					}
				}

				// Also covers the case where get returned before the timeout.
				if (call.isDone()) {
					result = call.get();
					break;
				}
			}
		}
		catch (ExecutionException e) {
			// Forward on root cause
			final Throwable cause = e.getCause();
			// Errors and interruptions are rethrown as they are; every other failure reaches the
			// caller as an InvocationTargetException.
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			else if (cause instanceof InterruptedException) {
				throw (InterruptedException) cause;
			}
			else {
				throw new InvocationTargetException(cause);
			}
		}
		catch (CancellationException e) {
			// Should never happen: no cancel is ever performed
			assert false : "Unreachable code path: no cancel is ever performed";
			throw new InterruptedException("Operation cancelled");
		}

		return result;
	}

	public T getResult() {
		return result;
	}
}
