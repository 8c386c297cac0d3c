/*
 * Checked failure of a Task, always built with a message and a cause.
 */
package ch.fendenix.tax.ju.utils;

public class TaskFailedException extends Exception {

	public TaskFailedException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
