package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIThreadMonitorStack;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

/**
 * Internal class to wrap an action.
 */
public final class GIAction {
	
	/** Fibre Type name for action */
	public static final String TYPE = "action";
	/** Key for name of an action */
	public static final String ACTION = "action";

	/**
	 * Wrap an action that returns a value in a monitor with given name.
	 * @param actionName the name of the action.
	 * @param value the action callable.
	 * @return A wrapped version of {@code value}
	 */
	public static <T> Callable<T> asAction(String actionName, Callable<T> value) {
		// The monitor is pushed on the calling thread at wrap time, not when the callable runs, so
		// it belongs to whatever is current when asAction is called.
		GIMonitor m = GIThreadMonitorStack.pushMonitor(TYPE, true);
		m.setValue(ACTION, actionName);
		return WrappingUtils.wrapCallable(m, value);
	}
	
	/**
	 * Sets a detail on the current action.
	 * @see GIHierarchyUtil#setDetail(String,String,String)
	 * @param key the name of the detail.
	 * @param value the value of the detail.
	 * @return {@code true} if the detail was set on the current action; otherwise {@code false}.
	 */
	public static boolean setDetail(String key, String value) {
		// Only affects the innermost monitor of type TYPE, as looked up by GIHierarchyUtil.
		return GIHierarchyUtil.setDetail(TYPE, key, value);
	}

	/**
	 * No Constructor.
	 */
	private GIAction() {}

}
