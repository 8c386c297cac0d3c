package ch.fenvolix.ste.gaininsight.nesko.model;

/**
 * Interface to stop a started, asynchronous operation.
 */
public interface Doneable {
	
	/**
	 * Mark the operation as done.
	 * Call this method (or {@link #done(Exception)}) once the underlying operation
	 * is finished and you are ready to collect and report the results of
	 * the operation.
	 */
	void done();
	
	/**
	 * Mark the operation as done.
	 * Call {@code done(exception)} instead of {@link #done()}
	 * if the operation didn't complete normally.
	 * @param e the exception that occurred during execution.
	 */
	void done(Exception e);
	
}
