package ch.fenvolix.ste.gaininsight.agent;

import java.util.Collections;
import java.util.Map;

/**
 * A {@link GIMonitorData} implemented with plain Java values.
 * 
 */
public class GIBeanMonitorData implements GIMonitorData {

	/**
	 * The ID is generated per instance and is not taken from the constructor, so two beans built
	 * from the same values still get different IDs.
	 */
	private final GIID mId = GIID.generate();

	private final GIMonitorData mParent;

	private final String mType;

	private final long mStartTimestamp;

	private final long mWallTime;

	private final long mNetCpuUsed;

	private final long mNetRunning;

	private final Map<String, String> mValues;

	/**
	 * Creates a new monitor data with the specified type, start timestamp and values.
	 * 
	 * @param pType
	 *            The type of this monitor
	 * @param pStartTimestamp
	 *            The time of the creation of this monitor
	 * @param pWallTime
	 *            The wall time this monitor took
	 * @param pValues
	 *            The values of this monitor data
	 */
	public GIBeanMonitorData(final String pType, final long pStartTimestamp, final long pWallTime,
			final Map<String, String> pValues) {
		// A root entry: no parent, and the CPU and running times are 0, which the interface
		// documents as "cannot measure CPU times".
		this(null, pType, pStartTimestamp, pWallTime, 0, 0, pValues);
	}

	/**
	 * Creates a new monitor data with the specified parent, type, start timestamp and values.
	 * 
	 * @param pParent
	 *            The parent of this monitor
	 * @param pType
	 *            The type of this monitor
	 * @param pStartTimestamp
	 *            The time of the creation of this monitor
	 * @param pWallTime
	 *            The wall time this monitor took
	 * @param pValues
	 *            The values of this monitor data
	 */
	public GIBeanMonitorData(final GIMonitorData pParent, final String pType, final long pStartTimestamp,
			final long pWallTime, final Map<String, String> pValues) {
		// Same as above but with a parent; CPU and running times stay 0.
		this(pParent, pType, pStartTimestamp, pWallTime, 0, 0, pValues);
	}

	/**
	 * Creates a new monitor data with the specified parent, type, start timestamp, times and values.
	 * 
	 * @param pParent
	 *            The parent of this monitor
	 * @param pType
	 *            The type of this monitor
	 * @param pStartTimestamp
	 *            The time of the creation of this monitor
	 * @param pWallTime
	 *            The wall time this monitor took
	 * @param pNetCpuUsedTime
	 *            The CPU of this monitor
	 * @param pNetRunningTime
	 *            The running time of this monitor
	 * @param pValues
	 *            The values of this monitor data
	 */

	public GIBeanMonitorData(final GIMonitorData pParent, final String pType, final long pStartTimestamp,
			final long pWallTime, final long pNetCpuUsedTime, final long pNetRunningTime,
			final Map<String, String> pValues) {

		// The values map is stored by reference, so later changes the caller makes to it show
		// through getValues and getValue.
		mParent = pParent;
		mType = pType;
		mStartTimestamp = pStartTimestamp;
		mWallTime = pWallTime;
		mNetCpuUsed = pNetCpuUsedTime;
		mNetRunning = pNetRunningTime;
		mValues = pValues;
	}

	/** {@inheritDoc} */
	@Override
	public GIID getId() {
		return mId;
	}

	/** {@inheritDoc} */
	@Override
	public String getType() {
		return mType;
	}

	/** {@inheritDoc} */
	@Override
	public GIMonitorData getParent() {
		return mParent;
	}

	/** {@inheritDoc} */
	@Override
	public long getStartTimestamp() {
		return mStartTimestamp;
	}

	/** {@inheritDoc} */
	@Override
	public long getWallTime() {
		return mWallTime;
	}

	/** {@inheritDoc} */
	@Override
	public long getNetCpuUsedTime() {
		return mNetCpuUsed;
	}

	/** {@inheritDoc} */
	@Override
	public long getNetRunningTime() {
		return mNetRunning;
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, String> getValues() {
		// The view is read-only, but it still reflects the caller's map, which is not copied.
		return Collections.unmodifiableMap(mValues);
	}

	/** {@inheritDoc} */
	@Override
	public String getValue(final String pKey) {
		// Passing a null key to getValue reaches the caller's map directly, so the result depends
		// on that map's implementation.
		return mValues.get(pKey);
	}

}
