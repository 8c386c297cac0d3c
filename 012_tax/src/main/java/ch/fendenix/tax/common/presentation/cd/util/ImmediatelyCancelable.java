package ch.fendenix.tax.common.presentation.cd.util;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Dieser Helper startet den als inneren Block uebergebenen Code in einem Thread. Der ProgressMonitor zeigt an, dass der
 * gestartete Code nun ausgefuehrt wird. Wenn dem Monitor-Button "Cancel" gedrueckt wird, wird der Thread sofort
 * interrumpiert und das "run" beendet.
 *
 */
public abstract class ImmediatelyCancelable implements IRunnableWithProgress
{
	private static final Logger log = Logger.getLogger(ImmediatelyCancelable.class);

	/**
	 * Volatile because the runner thread writes it and the calling thread reads it after polling.
	 */
	private volatile Exception error;

	public final void run(final IProgressMonitor mon) throws InvocationTargetException, InterruptedException
	{
		try
		{
			// The work runs on its own thread so that the caller can poll the monitor and react to
			// Cancel without waiting for runInternal.
			Thread runner = new Thread()
			{
				public void run()
				{
					try
					{
						log.debug("runner started");
						runInternal(mon);
						log.debug("runner terminated");
					}
					catch (InterruptedException e)
					{
						// Interruption is the expected result of a cancel, so it is not passed on
						// as an error.
						log.debug("interrupted", e);
						// der Abbruch wird bereits mit isCanceled() behandelt
					}
					catch (Exception e)
					{
						log.debug("error", e);
						error = e; // weitergeben
					}
				}
			};

			runner.start();
			// Polls every 100 ms until the work ends or the user cancels.
			while (runner.isAlive() && !mon.isCanceled())
			{
				Thread.sleep(100);
			}
			if (mon.isCanceled())
			{
				canceled();
				if (runner.isAlive())
				{
					// Only a request: code in runInternal that ignores interruption keeps running
					// after run has returned.
					runner.interrupt();
				}
			}
			if (error != null)
			{
				// An exception from runInternal reaches the caller wrapped in
				// InvocationTargetException, as does an InterruptedException of the polling thread
				// itself.
				throw error;
			}
		}
		catch (Exception e)
		{
			throw new InvocationTargetException(e);
		}
	}

	protected abstract void runInternal(IProgressMonitor monitor) throws Exception ;

	/**
	 * Wird nur aufgerufen, wenn der Monitor abgebrochen wird. Darf dann aufgeraeumt werden (z.B. zuruecksetzen vom
	 * Cursor etc.)
	 */
	protected void canceled()
	{
		// default implementation - do nothing
	}
}
