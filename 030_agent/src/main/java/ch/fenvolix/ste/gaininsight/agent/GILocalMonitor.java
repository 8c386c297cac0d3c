package ch.fenvolix.ste.gaininsight.agent;

import ch.fenvolix.ste.statistics.timing.PausableNanoWallTimer;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Default implemenation of a local monitor.
 * 
 * 
 */
class GILocalMonitor implements GIMonitor {

	/**
	 * Stackless takes precedence over pCpuTimes, so a stackless monitor never measures CPU time.
	 */
	static GIMonitor create(GIProcessor pProcessor, GIMonitorData pParent, String pType, boolean pCpuTimes,
			boolean pStackless) {
		GILocalMonitor monitor;
		if (pStackless) {
			monitor = new GILocalStacklessMonitor(pProcessor, pParent, pType);
		} else if (pCpuTimes) {
			monitor = new GITimedMonitorImpl(pProcessor, pParent, pType);
		} else {
			monitor = new GILocalMonitor(pProcessor, pParent, pType);
		}

		return monitor;
	}

	private final GIID mId;

	private final ConcurrentMap<String, String> mValues = new ConcurrentHashMap<String, String>();

	private final String mType;

	private final GIMonitorData mParent;

	private final AtomicBoolean mStarted = new AtomicBoolean();

	private final AtomicBoolean mDone = new AtomicBoolean();

	private volatile long mStartTimestamp;

	private final PausableNanoWallTimer mWallTimer;

	private final GIProcessor mProcessor;

	/**
	 * Creates a new local monitor
	 * 
	 * @param pProcessor
	 *            the processor informed about start and end of this monitor
	 * @param pParent
	 *            the parent of this monitor
	 * @param pType
	 *            the type of this monitor
	 */
	public GILocalMonitor(GIProcessor pProcessor, GIMonitorData pParent, String pType) {
		mId = GIID.generate();
		mProcessor = pProcessor;
		mParent = pParent;
		mType = pType;
		// The wall timer is created here but only resumed in onStart, so wall time counts from
		// start(), not from construction.
		mWallTimer = new PausableNanoWallTimer(true);
	}

	@Override
	public GIID getId() {
		return mId;
	}

	@Override
	public final synchronized void start() {
		// Starting twice is a no-op, so processors see monitorCreated at most once per monitor.
		if (!mStarted.compareAndSet(false, true)) {
			return;
		}

		onStart();

		// onStart runs before processors are notified. Listeners therefore already see the start
		// timestamp and a running wall timer.
		mProcessor.monitorCreated(this);
	}

	/**
	 * Called when this monitor starts.
	 * 
	 * Sets the start timestamp and resumes the wall timer.
	 */
	protected void onStart() {
		mStartTimestamp = System.currentTimeMillis();

		mWallTimer.resume();
	}

	@Override
	public GIMonitorData getParent() {
		return mParent;
	}

	@Override
	public String getType() {
		return mType;
	}

	@Override
	public long getStartTimestamp() {
		return mStartTimestamp;
	}

	@Override
	public long getWallTime() {
		// The value reads the timer while it is still running, so before done() it grows with each
		// call.
		return mWallTimer.take();
	}

	@Override
	public long getNetCpuUsedTime() {
		return 0;
	}

	@Override
	public long getNetRunningTime() {
		return 0;
	}

	@Override
	public void setValue(final String pKey, final String pValue) {
		if (pKey == null) {
			return;
		}
		// A null value removes the key. ConcurrentHashMap itself rejects null keys and values,
		// which is why null is never stored.
		if (pValue == null) {
			mValues.remove(pKey);
		} else {
			mValues.put(pKey, pValue);
		}
	}

	@Override
	public String getValue(final String pKey) {
		if (pKey == null) {
			return null;
		}
		return mValues.get(pKey);
	}

	@Override
	public Map<String, String> getValues() {
		return Collections.unmodifiableMap(mValues);
	}

	@Override
	public GIMonitor subMonitor(final String pType, final boolean pCpuTimes) {
		// Sub-monitors are never stackless, even under a stackless parent.
		return create(mProcessor, this, pType, pCpuTimes, false);
	}

	/**
	 * Returns this monitors real values map.
	 * 
	 * @return This monitors real values map.
	 */
	protected Map<String, String> getModifiableValues() {
		return mValues;
	}

	@Override
	public final synchronized void done() {
		if (isDone()) {
			return;
		}

		// done() without start() starts implicitly, so monitorCreated always comes before
		// monitorDone.
		if (!mStarted.get()) {
			start();
		}

		// The flag is set before onDone and the processor call, so a re-entrant done() from a
		// listener returns early.
		mDone.set(true);

		onDone();

		mProcessor.monitorDone(this);
	}

	/**
	 * Returns whether {@link #done()} was called before.
	 * 
	 * @return Whether {@link #done()} was called before.
	 */
	protected boolean isDone() {
		return mDone.get();
	}

	/**
	 * Returns whether {@link #start()} was called before.
	 * 
	 * @return Whether {@link #start()} was called before.
	 */
	protected boolean isStarted() {
		return mStarted.get();
	}

	/**
	 * Called when this monitor is done.
	 */
	protected void onDone() {
		mWallTimer.pause();
	}

	@Override
	public boolean equals(Object pObj) {
		// Equality is by ID across all GIMonitorData kinds, so a local monitor can equal a remote
		// one or a bean with the same ID.
		if (!(pObj instanceof GIMonitorData)) {
			return false;
		}
		GIMonitorData o = (GIMonitorData) pObj;
		return this.getId().equals(o.getId());
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}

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
