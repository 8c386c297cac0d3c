/*
 * Progress monitor that ignores every report and is never cancelled. newChild returns the same
 * instance, so nested subtasks share it and nothing is allocated.
 */
package ch.fendenix.tax.ju.utils;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * An empty progress monitor implementation. Performs no action.
 */
public class NullProgressMonitor implements ProgressMonitor {

	@Override
	public void beginTask(String name, int totalWork) {
	}

	@Override
	public @NonNull ProgressMonitor newChild(int totalWork) {
		return this;
	}

	@Override
	public void worked(int workDone) {
	}

	@Override
	public void setWorkRemaining(int workRemaining) {
	}

	@Override
	public void done() {
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

}
