package ch.fenvolix.ste.gaininsight.agent;

import ch.fenvolix.ste.statistics.timing.DetachableNanoCpuTimer;

/**
 * A monitor which can measure running and CPU time.
 * 
 * 
 */
class GITimedMonitorImpl extends GILocalMonitor implements GITimedMonitor {

	private final DetachableNanoCpuTimer mCpuTimer = new DetachableNanoCpuTimer();

	/**
	 * Creates a new timed monitor with the specified processor, parent and type.
	 * 
	 * @param pProcessor
	 *            the processor informed about start and end of this monitor
	 * @param pParent
	 *            the parent of this monitor
	 * @param pType
	 *            the type of the monitor
	 */
	public GITimedMonitorImpl(GIProcessor pProcessor, GIMonitorData pParent, String pType) {
		super(pProcessor, pParent, pType);
	}

	/** {@inheritDoc} */
	public synchronized void attachToCurrentThread() {
		mCpuTimer.attachToCurrentThread();
	}

	/** {@inheritDoc} */
	public synchronized void detachFromThread() {
		// After done the timer was already detached in onDone. Skipping here avoids a second
		// detach when the stack switches monitors.
		if (isDone()) {
			return;
		}
		mCpuTimer.detachFromThread();
	}

	/** {@inheritDoc} */
	public long getNetCpuUsedTime() {
		// take() is called separately for CPU and for running time, so the two values come from
		// different moments while the timer is attached.
		return mCpuTimer.take().getCpu();
	}

	/** {@inheritDoc} */
	public long getNetRunningTime() {
		return mCpuTimer.take().getWall();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDone() {
		super.onDone();

		// monitor has ceased
		// detach for possible further attachments
		mCpuTimer.detachFromThread();
	}

	/**
	 * Paranoid check: just call super method.
	 */
	@Override
	public boolean equals(Object pObj) {
		return super.equals(pObj);
	}

	/**
	 * Paranoid check: just call super method.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
