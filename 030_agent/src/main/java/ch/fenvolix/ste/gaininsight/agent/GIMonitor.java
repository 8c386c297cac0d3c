package ch.fenvolix.ste.gaininsight.agent;

/**
 * Describes a local monitor. A local monitor measures the execution time of a unit of work.
 * 
 * 
 */
public interface GIMonitor extends GIMonitorData {

	/**
	 * Starts a sub-monitor.
	 * 
	 * @param pType
	 *            The type of the sub monitor
	 * @param pCpuTimes
	 *            Whether this sub monitor should be able to measure CPU time
	 * 
	 * @return The new sub monitor
	 */
	GIMonitor subMonitor(String pType, boolean pCpuTimes);

	/**
	 * Starts this {@link GIMonitor} and informs registered {@link GIProcessor}s about the starting timestamp.
	 */
	void start();

	/**
	 * Sets the specified value of this monitored task.
	 * 
	 * @param pKey
	 *            The key of the value
	 * @param pValue
	 *            The value itself, can be <code>null</code>
	 */
	void setValue(String pKey, String pValue);

	/**
	 * Stops the monitor.
	 */
	void done();
}
