/*
 * A unit of work that reports progress to the given monitor and may fail or be interrupted.
 */
package ch.fendenix.tax.ju.utils;

public interface Task {

	void run(ProgressMonitor monitor) throws TaskFailedException, InterruptedException;

}
