package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

/**
 * Wraps the consumption of messages. This acts like a {@code GIBatchItem}.
 *
 */
public final class GIMessageConsumption {
	
	/** Name of the consumption type */
	public static final String TYPE = "messageConsumption";
	/** Name of the queue name */
	public static final String QUEUE = "queue";
	/** The id of the message */
	public static final String MESSAGEID = "messageId";

	/**
	 * Wrap the consumption of a message.
	 * @param queue The name of the queue.
	 * @param messageId The id of the message (may be {@code null}).
	 * @param value the action to wrap
	 * @return a wrapped version of the action that reports the consumption to the monitoring.
	 */
	public static <T> Callable<T> asBackgroundTask(final String queue, final String messageId, Callable<T> value) {
		// The monitor is created when the wrapped callable runs, so each consumption gets its own
		// top-level monitor.
		return WrappingUtils.wrapCallable(new WrappingUtils.GIMonitorCreator() {

			@Override
			public GIMonitor createMonitor() {
				GIMonitor m = GIMonitorManager.newMonitor(TYPE, true);
				m.setValue(QUEUE, queue);
				// A null message id leaves the key unset rather than storing null.
				if (messageId != null) {
					m.setValue(MESSAGEID, messageId);
				}
				return m;
			}
		}, value);
	}
	
	/**
	 * Sets a detail on the current message consumption.
	 * @see GIHierarchyUtil#setDetail(String,String,String)
	 * @param key the name of the detail.
	 * @param value the value of the detail.
	 * @return {@code true} if the detail was set on the current message consumption; otherwise {@code false}.
	 */
	public static boolean setDetail(String key, String value) {
		// Only affects the innermost monitor of type messageConsumption.
		return GIHierarchyUtil.setDetail(TYPE, key, value);
	}
	
	/**
	 * No Constructor.
	 */
	private GIMessageConsumption () {}

}
