package ch.fenvolix.ste.gaininsight.agent;

import java.util.Map;

/**
 * A remote monitor has {@link GIMonitorData}-values but is not a {@link GIMonitor}, thus it never can change.
 * 
 * Remote monitors are meant to represent monitors from other processes that want to be reported.
 * 
 * 
 */
public class GIRemoteMonitor implements GIMonitorData, GIRemote {

	private final GIID mId;

	private final String mType;

	private final Map<String, String> mValues;

	private final GIMonitorData mParent;

	private final long mStartTimestamp;

	private final long mWall;

	private final long mNetRunning;

	private final long mNetCpu;

	/**
	 * Creates a new remote monitor with the specified ID, type, start timestamp, times and values.
	 * 
	 * @param pId
	 *            The monitor's ID
	 * @param pType
	 *            The type of this monitor
	 * @param pStartTS
	 *            The start timestamp of this monitor
	 * @param pWall
	 *            The wall time this monitor took
	 * @param pNetRunning
	 *            The running time this monitor took
	 * @param pCpu
	 *            The CPU time this monitor took
	 * @param pValues
	 *            The values of this monitor
	 */
	public GIRemoteMonitor(GIID pId, String pType, long pStartTS, long pWall, long pNetRunning, long pCpu,
			Map<String, String> pValues) {
		this(pId, pType, pStartTS, pWall, pNetRunning, pCpu, null, pValues);
	}

	/**
	 * Creates a new remote monitor with the specified ID, type, start timestamp, times and values.
	 * 
	 * @param pId
	 *            The monitor's ID
	 * @param pType
	 *            The type of this monitor
	 * @param pStartTS
	 *            The start timestamp of this monitor
	 * @param pWall
	 *            The wall time this monitor took
	 * @param pNetRunning
	 *            The running time this monitor took
	 * @param pCpu
	 *            The CPU time this monitor took
	 * @param pParent
	 *            The parent
	 * @param pValues
	 *            The values of this monitor
	 */
	public GIRemoteMonitor(GIID pId, String pType, long pStartTS, long pWall, long pNetRunning, long pCpu,
			GIMonitorData pParent, Map<String, String> pValues) {
		mId = pId;
		mType = pType;
		mStartTimestamp = pStartTS;
		mWall = pWall;
		mNetRunning = pNetRunning;
		mNetCpu = pCpu;
		// The map is kept as given and exposed unwrapped by getValues, so whatever the caller does
		// to it changes this monitor too.
		mValues = pValues;
		mParent = pParent;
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
	public long getStartTimestamp() {
		return mStartTimestamp;
	}

	/** {@inheritDoc} */
	@Override
	public long getWallTime() {
		return mWall;
	}

	@Override
	public long getNetRunningTime() {
		return mNetRunning;
	}

	@Override
	public long getNetCpuUsedTime() {
		return mNetCpu;
	}

	/** {@inheritDoc} */
	@Override
	public GIMonitorData getParent() {
		return mParent;
	}

	/** {@inheritDoc} */
	@Override
	public String getValue(String pKey) {
		// A null map passed at construction makes this throw.
		return mValues.get(pKey);
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, String> getValues() {
		return mValues;
	}

	/**
	 * Creates a new {@link GIMonitor} in this context.
	 * 
	 * This method is provided for the convenience of the caller and simply returns a new monitor from the
	 * {@link GIMonitorManager} and uses this {@link GIRemote} as its parent.
	 * 
	 * @param pType
	 *            the type of the monitor
	 * @param pCpuTime
	 *            whether this monitor can measure CPU times
	 * 
	 * @return the created monitor
	 */
	public GIMonitor localSubMonitor(String pType, boolean pCpuTime) {
		MultiplexingSafeGIProcessor processor = GIMonitorManager.getDefaultProcessor();
		// This uses the manager's shared processor snapshot from call time, so processors
		// registered later are not notified for this monitor.
		return GILocalMonitor.create(processor, this, pType, pCpuTime, false);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object pObj) {
		if (!(pObj instanceof GIMonitorData)) {
			return false;
		}
		GIMonitorData o = (GIMonitorData) pObj;
		return this.getId().equals(o.getId());
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		b.append("Monitor ");
		b.append(this.getId());
		b.append(" ");
		b.append(this.getType());
		b.append(" [");
		boolean first = true;
		for (Map.Entry<String, String> entry : this.getValues().entrySet()) {
			if (!first) {
				b.append(", ");
			} else {
				first = false;
			}
			b.append(entry.getKey());
			b.append("=").append(entry.getValue());
		}
		b.append("]");
		return b.toString();
	}

}
