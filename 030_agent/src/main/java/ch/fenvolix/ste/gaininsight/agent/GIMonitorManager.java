package ch.fenvolix.ste.gaininsight.agent;

import java.util.LinkedList;

/**
 * Can create new {@link GIMonitor}s and registers {@link GIProcessor}s.
 * 
 * A {@link GIProcessor} can be registered in the static context and local context of a {@link GIRemote}.
 * 
 * 
 */
public class GIMonitorManager {

	/**
	 * This is a separate processor set from GIContextManager's. Monitor events and context events
	 * go to independently registered processors.
	 */
	private static volatile MultiplexingSafeGIProcessor sProcessor = new MultiplexingSafeGIProcessor(
			new LinkedList<GIProcessor>());

	/**
	 * Create a new root monitor with the specified type.
	 * 
	 * @param pType
	 *            the type
	 * @param pCpuTimes
	 *            Whether this monitor should be able to measure CPU times
	 * 
	 * @return the new monitor
	 */
	public static GIMonitor newMonitor(String pType, boolean pCpuTimes) {
		return GILocalMonitor.create(sProcessor, null, pType, pCpuTimes, false);
	}

	/**
	 * Reports a special {@link GIMonitorData}.
	 * 
	 * @param pMonitor
	 *            the monitor data to report
	 */
	public static void reportSpecial(GIMonitorData pMonitor) {
		if (pMonitor == null) {
			return;
		}
		// The data is reported as created and immediately done, so processors see a complete,
		// finished entry in one step.
		sProcessor.monitorCreated(pMonitor);
		sProcessor.monitorDone(pMonitor);
	}

	/**
	 * Creates a new stackless monitor.
	 * 
	 * @param pType
	 *            The type of the monitor.
	 * @return A new stackless monitor.
	 */
	public static GIMonitor newStacklessMonitor(String pType) {
		return GILocalMonitor.create(sProcessor, null, pType, false, true);
	}

	/**
	 * Registers the specified {@link GIProcessor} in the default dispatcher.
	 * 
	 * @param pProcessor
	 *            the {@link GIProcessor} to register
	 */
	public static void registerProcessor(final GIProcessor pProcessor) {
		// This is not atomic, so concurrent registrations can overwrite each other.
		sProcessor = sProcessor.addProcessor(pProcessor);
	}

	/**
	 * Unregisters the specified {@link GIProcessor} if it was registered before.
	 * 
	 * @param pProcessor
	 *            the {@link GIProcessor} to unregister
	 */
	public static void unregisterProcessor(final GIProcessor pProcessor) {
		sProcessor = sProcessor.removeProcessor(pProcessor);
	}

	/**
	 * Returns the static {@link MultiplexingSafeGIProcessor}.
	 * 
	 * @return the static {@link MultiplexingSafeGIProcessor}
	 */
	protected static MultiplexingSafeGIProcessor getDefaultProcessor() {
		return sProcessor;
	}

	static {
		// This forces GIThreadMonitorStack to load, and its static block registers the stack
		// listener with this manager. Without it, monitors would not be tracked per thread.
		GIThreadMonitorStack.currentMonitor();
	}

	private GIMonitorManager() {
		// prohibit instances
	}
}
