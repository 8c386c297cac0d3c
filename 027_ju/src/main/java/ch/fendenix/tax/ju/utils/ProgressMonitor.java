/*
 * Contract for reporting a task's progress in work units, creating child monitors for subtasks,
 * and polling for cancellation.
 */
package ch.fendenix.tax.ju.utils;

import org.checkerframework.checker.nullness.qual.NonNull;

public interface ProgressMonitor {

	void beginTask(String name, int totalWork);

	@NonNull
	ProgressMonitor newChild(int totalWork);

	void worked(int workDone);

	void setWorkRemaining(int workRemaining);

	void done();

	boolean isCancelled();

}
