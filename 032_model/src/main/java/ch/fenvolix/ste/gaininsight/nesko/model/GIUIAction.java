package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIThreadMonitorStack;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

/**
 * Represents the action on a certain component of a certain type in a certain GUI
 */
public final class GIUIAction {

	//Recommended type
	public static final String TYPE = "uiAction";
	//Recommended values (if possible to detect)
	public static final String USE_CASE = "useCase";
	public static final String COMPONENT_TYPE = "componentType";
	public static final String COMPONENT = "component";
	public static final String ACTION = "action";

	/**
	 * Pushes a new thread monitor of type {@link #TYPE} carrying the passed values and returns a
	 * {@link Callable} which starts that monitor before and finishes it after the wrapped call.
	 */
	public static <T> Callable<T> asUIAction(final String useCaseName, final String componentType,
			final String componentName, final String actionName, final Callable<T> callable) {

		// The monitor is pushed right now, on the calling thread, when the callable is built, not
		// when it runs. Each returned callable owns exactly one monitor, so it should be called
		// only once.
		final GIMonitor monitor = GIThreadMonitorStack.pushMonitor(TYPE, true);
		// Values are set as passed, including nulls. There are no defaults here.
		monitor.setValue(USE_CASE, useCaseName);
		monitor.setValue(COMPONENT_TYPE, componentType);
		monitor.setValue(COMPONENT, componentName);
		monitor.setValue(ACTION, actionName);

		// Starting and finishing happen inside the returned callable. If it is never called, the
		// pushed monitor stays unfinished.
		return WrappingUtils.wrapCallable(monitor, callable);
	}

	/**
	 * Sets a detail on the top monitor of type {@link #TYPE}
	 */
	public static boolean setDetail(final String key, final String value) {
		return GIHierarchyUtil.setDetail(TYPE, key, value);
	}

	private GIUIAction() {
		//Utility class
	}
}
