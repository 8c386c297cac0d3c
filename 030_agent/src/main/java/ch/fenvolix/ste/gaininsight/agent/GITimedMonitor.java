package ch.fenvolix.ste.gaininsight.agent;

/**
 * Describes a monitor that can be easily attached and detached from (single) threads.
 * 
 */
interface GITimedMonitor {

	/**
	 * Attaches this monitor to the current thread, so that CPU times of the calling thread are taken into account from
	 * now on.
	 */
	void attachToCurrentThread();

	/**
	 * Detaches from the thread. Times of this thread will no longer be added to the net CPU and running times.
	 */
	void detachFromThread();

}
