package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

/**
 * Wraps background tasks that run in parallel.
 */
public final class GIBackgroundTask {
	
	/** name of background task */
	public static final String TYPE = "backgroundTask";
	/** name for the name value inside a background task */
	public static final String NAME = "name";

	/**
	 * Wraps an action that returns a value.
	 * @param name the name of the background task.
	 * @param value the action.
	 * @return The wrapped action.
	 */
	public static <T> Callable<T> asBackgroundTask(String name, Callable<T> value) {
		// A new creator per wrap; the monitor itself is only built when the returned callable
		// runs, typically on another thread.
		return WrappingUtils.wrapCallable(new BackgroundTaskMonitorCreator(name), value);
	}
	
	/**
	 * Wraps an action that has no return value.
	 * @param name the name of the background task.
	 * @param value the action.
	 * @return The wrapped action.
	 */
	public static Runnable asBackgroundTask(String name, Runnable value) {
		// Same as the callable variant, for tasks without a result.
		return WrappingUtils.wrapRunnable(new BackgroundTaskMonitorCreator(name), value);
	}
	
	/**
	 * {@link WrappingUtils.GIMonitorCreator} for background tasks.
	 */
	private static final class BackgroundTaskMonitorCreator implements WrappingUtils.GIMonitorCreator {
		private final String mName;
		public BackgroundTaskMonitorCreator(String name) {
			mName = name;
		}
		@Override
		public GIMonitor createMonitor() {
			// Uses newMonitor rather than pushing on the wrapping thread, so the task's monitor is
			// not nested under the caller's stack.
			GIMonitor m = GIMonitorManager.newMonitor(TYPE, true);
			m.setValue(NAME, mName);
			return m;
		}
	}
	
	/**
	 * Sets a detail on the current background task.
	 * @see GIHierarchyUtil#setDetail(String,String,String)
	 * @param key the name of the detail.
	 * @param value the value of the detail.
	 * @return {@code true} if the detail was set on the current background task; otherwise {@code false}.
	 */
	public static boolean setDetail(String key, String value) {
		return GIHierarchyUtil.setDetail(TYPE, key, value);
	}
	
	/**
	 * No Constructor.
	 */
	private GIBackgroundTask () {}

}
