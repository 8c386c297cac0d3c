package ch.fenvolix.ste.gaininsight.agent;

import java.util.Map;

/**
 * Contains all monitored data for a single unit of work.
 * 
 * 
 * 
 */
public interface GIMonitorData {

	/**
	 * Returns this monitor's unique ID.
	 * 
	 * @return ID
	 */
	GIID getId();

	/**
	 * Returns the parent of this monitor.
	 * 
	 * @return Parent
	 */
	GIMonitorData getParent();

	/**
	 * Returns this monitor's type
	 * 
	 * @return Type
	 */
	String getType();

	/**
	 * Returns this monitor's start timestamp
	 * 
	 * @return Start timestamp
	 */
	long getStartTimestamp();

	/**
	 * Returns the wall time this monitored task took.
	 * 
	 * @return The wall time
	 */
	long getWallTime();

	/**
	 * Returns the running time this monitored task took.
	 * 
	 * @return The running time
	 */
	long getNetRunningTime();

	/**
	 * Returns the CPU time this monitored task took.
	 * 
	 * @return The CPU time of this monitored task or 0 if this monitor can not measue CPU times
	 */
	long getNetCpuUsedTime();

	/**
	 * Returns all values of this monitored task.
	 * 
	 * @return the values.
	 */
	Map<String, String> getValues();

	/**
	 * Returns the value of the specified key.
	 * 
	 * @param pKey
	 *            The key of the value to return
	 * @return the value
	 */
	String getValue(String pKey);
}
