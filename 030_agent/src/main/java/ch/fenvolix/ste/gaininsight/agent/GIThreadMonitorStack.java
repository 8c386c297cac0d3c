package ch.fenvolix.ste.gaininsight.agent;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Manages a thread-local stack of {@link GIMonitor}s.
 * 
 * Let's say a thread does three things:
 * <ul>
 * <li>Start a timed sub monitor <code>A</code></li>
 * <li>Start a second timed sub monitor <code>B</code></li>
 * <li>Stop <code>B</code></li>
 * </ul>
 * In this case only the top monitor of the stack gets CPU times. With this behaviour, we get only net CPU times. All
 * other monitors are "stacked".
 * 
 * 
 */
public class GIThreadMonitorStack {
	/**
	 * A LinkedList is used because monitorDone removes arbitrary elements, not only the top.
	 */
	private static final ThreadLocal<Deque<GIMonitor>> tStack = new ThreadLocal<Deque<GIMonitor>>() {
		@Override
		protected Deque<GIMonitor> initialValue() {
			return new LinkedList<GIMonitor>();
		}
	};

	private static final ThreadLocal<GIMonitor> tAttached = new ThreadLocal<GIMonitor>();

	/**
	 * Returns the current monitor from the stack. If there is no current monitor, <code>null</code> is returned.
	 * 
	 * @return the current monitor or <code>null</code>
	 */
	public static GIMonitor currentMonitor() {
		Deque<GIMonitor> stack = tStack.get();
		if (stack.isEmpty()) {
			return null;
		} else {
			// The last element is the most recently started, non-done monitor on this thread.
			return stack.getLast();
		}
	}

	/**
	 * Creates a root monitor from the {@link GIMonitorManager}.
	 * 
	 * @param pType
	 *            the type of the root monitor
	 * @param pCpuTimes
	 *            whether this monitor should be able to measure CPU time
	 * @param pTerminate
	 *            whether monitors that might be attached to this thread should be terminated; currently ignored.
	 * @return the new root monitor
	 */
	public static GIMonitor newRoot(String pType, boolean pCpuTimes, boolean pTerminate) {
		// pTerminate is ignored, and the stack is not consulted: the monitor always has no parent.
		return GIMonitorManager.newMonitor(pType, pCpuTimes);
	}

	/**
	 * Creates a new monitor as root that measures CPU times.
	 * 
	 * @param pType
	 *            the root monitor type
	 * @return the new root monitor
	 */
	public static GIMonitor newRoot(String pType) {
		return newRoot(pType, true, true);
	}

	/**
	 * Pushes a new monitor onto the stack. If there were no current monitor on the stack, a new monitor is created from
	 * the {@link GIMonitorManager}.
	 * 
	 * @param pType
	 *            the type of the new monitor
	 * @param pCpuTimes
	 *            Whether CPU times should be tracked
	 * @return the new monitor
	 */
	public static GIMonitor pushMonitor(String pType, boolean pCpuTimes) {
		GIMonitor top = currentMonitor();
		if (top != null) {
			return top.subMonitor(pType, pCpuTimes);
		}

		return GIMonitorManager.newMonitor(pType, pCpuTimes);
	}

	private static boolean attachMonitorToCurrentThread(GIMonitor pObject) {
		// Only timed monitors have CPU timers. Plain monitors still count as attached, because
		// this method always returns true.
		if (pObject instanceof GITimedMonitor) {
			GITimedMonitor tm = (GITimedMonitor) pObject;
			tm.attachToCurrentThread();
		}
		return true;
	}

	private static void detachMonitorFromCurrentThread(GIMonitor pObject) {
		if (pObject instanceof GITimedMonitor) {
			GITimedMonitor tm = (GITimedMonitor) pObject;
			tm.detachFromThread();
		}
	}

	private static final GIProcessor sListener = new GIProcessor() {

		public void monitorCreated(GIMonitorData pData) {
			if (!(pData instanceof GIMonitor)) {
				return;
			}

			if (pData instanceof GILocalStacklessMonitor) {
				return;
			}

			GIMonitor monitor = (GIMonitor) pData;
			Deque<GIMonitor> stack = tStack.get();
			// A monitor is pushed on the thread that started it. Done on another thread removes it
			// from that thread's stack only.
			stack.add(monitor);

			if (attachMonitorToCurrentThread(monitor)) {
				GIMonitor old = tAttached.get();
				// Only one monitor per thread collects CPU time: the previous one is detached
				// first. This is what gives net, non-overlapping times.
				detachMonitorFromCurrentThread(old);
				tAttached.set(monitor);
			}
		}

		public void monitorDone(GIMonitorData pData) {
			if (!(pData instanceof GIMonitor)) {
				return;
			}
			if (pData instanceof GILocalStacklessMonitor) {
				return;
			}
			GIMonitor monitor = (GIMonitor) pData;

			Deque<GIMonitor> stack = tStack.get();
			stack.remove(monitor);

			// Finishing a monitor that is not attached leaves the current attachment untouched.
			if (!monitor.equals(tAttached.get())) {
				return;
			}

			detachMonitorFromCurrentThread(monitor);

			// attach previous
			attachPrevious(stack);
			return;
		}

		private void attachPrevious(Deque<GIMonitor> pStack) {
			// reset attached for loop
			tAttached.set(null);

			// Re-attach the newest remaining monitor. With the current helper this is always the
			// top of the stack, if there is one.
			Iterator<GIMonitor> it = pStack.descendingIterator();
			while (it.hasNext()) {
				GIMonitor c = it.next();
				if (attachMonitorToCurrentThread(c)) {
					tAttached.set(c);
					break;
				}
			}
		}

		@Override
		public void contextStarted(GIID pId, String pType, long pStartTS, Map<String, String> pValues) {
		}

		@Override
		public void contextModified(GIID pId, long pTimestamp, Map<String, String> pModifiedValues) {
		}

		@Override
		public void contextEnded(GIID pId, long pTimestamp, Map<String, String> pModifiedValues) {
		}
	};

	static {
		// Registered with the monitor manager at class load, so every non-stackless monitor
		// started afterwards is tracked.
		GIMonitorManager.registerProcessor(sListener);
	}
}
