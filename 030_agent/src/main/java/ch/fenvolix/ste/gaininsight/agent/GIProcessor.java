package ch.fenvolix.ste.gaininsight.agent;

import java.util.Map;

/**
 * Can handle the creation and the end of a {@link GIMonitorData}.
 * 
 * 
 */
public interface GIProcessor {

	/**
	 * Called every time a new monitor has been created.
	 * 
	 * @param pData
	 *            The monitor that was created
	 */
	void monitorCreated(GIMonitorData pData);

	/**
	 * Called every time a monitor is done.
	 * 
	 * @param pData
	 *            The monitor data that the monitor has gathered
	 */
	void monitorDone(GIMonitorData pData);

	/**
	 * Called when a new context was started.
	 * 
	 * @param pId
	 *            The ID of the new context
	 * @param pType
	 *            The type of the context
	 * @param pStartTS
	 *            The start timestamp of the context
	 * @param pValues
	 *            The initial values of the context, never <code>null</code>
	 */
	void contextStarted(GIID pId, String pType, long pStartTS, Map<String, String> pValues);

	/**
	 * Called when a context was modified.
	 * 
	 * @param pId
	 *            The ID of the context
	 * @param pTimestamp
	 *            The timestamp when the context was modified
	 * @param pModifiedValues
	 *            The modified values, never <code>null</code>
	 */
	void contextModified(GIID pId, long pTimestamp, Map<String, String> pModifiedValues);

	/**
	 * Called when a context was ended.
	 * 
	 * @param pId
	 *            The ID of the modified context
	 * @param pTimestamp
	 *            The timestamp of the stopping
	 * @param pModifiedValues
	 *            The values changed before stopping the context, never <code>null</code>
	 */
	void contextEnded(GIID pId, long pTimestamp, Map<String, String> pModifiedValues);
}
