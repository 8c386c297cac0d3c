package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIID;
import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;
import ch.fenvolix.ste.gaininsight.agent.GIThreadMonitorStack;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

/**
 * Wrap UI actions that are called asynchronously.
 *
 */
public final class GIAsyncUIAction {
	
	/** Fibre type of a asynchronous UI action */
	public static final String ASYNC_TYPE = "asyncUIAction";
	/** Fibre type of a asynchronous UI action trigger */
	public static final String TRIGGER_TYPE = "asyncUIActionTrigger";
	
	/** name of link value to identify the connection between the trigger and the asyncaction. */
	public static final String ASYNC_LINK_ID = "link";
	/** value name of the use case. */
	public static final String USE_CASE = "useCase";
	/** value name of the action.*/
	public static final String ACTION = "action";
	
	/**
	 * Wrap an action that returns a value. This method registers a 
	 * trigger-event and returns a wrapped action that creates an asynchronous
	 * action monitor.
	 * @param useCaseName the name of the use-case.
	 * @param actionName the name of the action
	 * @param value the action to wrap
	 * @return a callable that creates an action monitor. 
	 */
	public static <T> Callable<T> asAsyncUIAction(final String useCaseName, final String actionName, Callable<T> value) {
		// A fresh link id ties the trigger monitor to the action monitor created later, possibly
		// on another thread.
		final String linkId = GIID.generate().toString();
		// The session is read now, on the calling thread, because the async thread may not have it
		// in its hierarchy.
		final String sessionId = GIHierarchyUtil.findValue("session");
		
		// The trigger is pushed, started and finished immediately, so it records only the moment
		// the action was requested.
		GIMonitor trigger = GIThreadMonitorStack.pushMonitor(TRIGGER_TYPE, false);
		trigger.setValue(ASYNC_LINK_ID, linkId);
		trigger.setValue(USE_CASE, useCaseName);
		trigger.setValue(ACTION, actionName);
		trigger.start();
		trigger.done();
		
		// The action monitor is created by the creator at run time, so it starts when the wrapped
		// callable actually executes, not at wrap time.
		return WrappingUtils.wrapCallable(new WrappingUtils.GIMonitorCreator() {
			
			@Override
			public GIMonitor createMonitor() {
				GIMonitor action = GIMonitorManager.newMonitor(ASYNC_TYPE, true);
				action.setValue(USE_CASE, useCaseName);
				action.setValue(ACTION, actionName);
				action.setValue(ASYNC_LINK_ID, linkId);
				// Copies the session captured at wrap time into the async monitor.
				action.setValue("session", sessionId);
				return action;
			}
		}, value);
	}

	/**
	 * Sets a detail on the current asynchronous UI action.
	 * @see GIHierarchyUtil#setDetail(String,String,String)
	 * @param key the name of the detail.
	 * @param value the value of the detail.
	 * @return {@code true} if the detail was set on the current asynchronous UI action; otherwise {@code false}.
	 */
	public static boolean setDetail(String key, String value) {
		// Targets ASYNC_TYPE, so a detail set inside the wrapped callable lands on the async
		// action, not on the trigger.
		return GIHierarchyUtil.setDetail(ASYNC_TYPE, key, value);
	}
	
	/**
	 * No Constructor.
	 */
	private GIAsyncUIAction() {}

}
