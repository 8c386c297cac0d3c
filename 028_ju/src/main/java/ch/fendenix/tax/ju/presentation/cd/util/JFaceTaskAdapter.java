package ch.fendenix.tax.ju.presentation.cd.util;

import ch.fendenix.tax.ju.utils.ProgressMonitor;
import ch.fendenix.tax.ju.utils.Task;
import ch.fendenix.tax.ju.utils.TaskFailedException;

import java.lang.reflect.InvocationTargetException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Adapts a {@link Task} to an {@link IRunnableWithProgress}.
 *
 */
public class JFaceTaskAdapter implements IRunnableWithProgress {
	private final Task task;


	/**
	 * Creates a new adapter running the given {@link Task} as an {@link IRunnableWithProgress}.
	 * @param task The task to adapt. Not null.
	 * @throws NullPointerException If `task` is null.
	 */
	public JFaceTaskAdapter(@NonNull Task task) {
		if (task == null)
			throw new NullPointerException("Task cannot be null.");
		this.task = task;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// Each run wraps the given Eclipse monitor in a fresh SubMonitor, so the task reports
			// work against its own totals.
			task.run(new MonitorAdapter(monitor));
		}
		catch (TaskFailedException e) {
			// Only the cause of the TaskFailedException is forwarded, so callers see the
			// underlying failure and not the wrapper.
			throw new InvocationTargetException(e.getCause(), "Archive generation failed");
		}
	}



	/**
	 * Adapts an Eclipse progress monitor to a {@link ProgressMonitor}.
	 *
	 */
	private static class MonitorAdapter implements ProgressMonitor {
		/**
		 * Child monitors are built from this SubMonitor, so nested tasks take their share of the
		 * parent's work.
		 */
		private final SubMonitor monitor;


		MonitorAdapter(SubMonitor monitor) {
			this.monitor = monitor;
		}

		MonitorAdapter(IProgressMonitor monitor) {
			// SubMonitor.convert accepts a null monitor, so a task can run without any progress
			// display.
			this(SubMonitor.convert(monitor));
		}


		@Override
		public void beginTask(String name, int totalWork) {
			monitor.beginTask(name, totalWork);
		}

		@SuppressWarnings("null")
		@Override
		public @NonNull ProgressMonitor newChild(int totalWork) {
			// The child consumes totalWork ticks of this monitor once it is done.
			return new MonitorAdapter(monitor.newChild(totalWork));
		}

		@Override
		public void worked(int work) {
			monitor.worked(work);
		}

		@Override
		public void setWorkRemaining(int workRemaining) {
			monitor.setWorkRemaining(workRemaining);
		}

		@Override
		public void done() {
			monitor.done();
		}

		@Override
		public boolean isCancelled() {
			// Bridges the Eclipse spelling isCanceled to the isCancelled of ProgressMonitor.
			return monitor.isCanceled();
		}
	}
}
