package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

/**
 * Represents a startup phase of an application
 */
public final class GIStartup {

	//Recommended type
	public static final String TYPE = "startup";

	/**
	 * The monitor is created only when the returned callable runs, so creation happens on the
	 * executing thread, and once per call.
	 */
	public static <T> Callable<T> asStartup(final Callable<T> callable) {
		return WrappingUtils.wrapCallable(new WrappingUtils.GIMonitorCreator() {
			@Override
			public GIMonitor createMonitor() {
				// The boolean passed to newMonitor matches the one GIUIAction and the webservice
				// classes pass when pushing their monitors.
				return GIMonitorManager.newMonitor(TYPE, true);
			}
		}, callable);
	}

	/**
	 * Sets a detail on the top monitor of type {@link #TYPE}
	 */
	public static boolean setDetail(final String key, final String value) {
		// Returns the result of GIHierarchyUtil.setDetail unchanged.
		return GIHierarchyUtil.setDetail(TYPE, key, value);
	}

	private GIStartup() {
		//Utility class
	}
}
