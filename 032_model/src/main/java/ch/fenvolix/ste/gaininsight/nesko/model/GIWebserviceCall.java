package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIThreadMonitorStack;
import ch.fenvolix.ste.gaininsight.agent.TransactionFibreToken;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

import javax.xml.namespace.QName;

/**
 * Represents a Webservice operation called by this application
 *
 * Methods taking a {@link Callable} start the monitor before and finish it after the wrapped call.
 *
 * Non-callable methods start a new monitor which must be finished by the caller!
 */
public final class GIWebserviceCall implements Doneable {

	//Recommended type
	public static final String TYPE = "webserviceCall";
	//Recommended values
	public static final String WEBSERVICE = "webservice";
	public static final String OPERATION = "operation";
	public static final String ERROR = "error";
	/**
	 * Monitor started in newWebserviceCall. done(...) finishes it.
	 */
	private final GIMonitor mMonitor;

	/**
	 * Pushes a new thread Monitor of type {@link #TYPE} on the stack and returns a callable which starts
	 * it before and finishes it after the wrapped call.
	 *
	 * @param webservice if not null: data will be set on the created monitor:
	 *        {@link #WEBSERVICE} is set to the namespace URI
	 *        and {@link #OPERATION} is set to the local part
	 *
	 * If executed the callable will return the result of the wrapped call.
	 *
	 * Exceptions will get thrown to caller after updating the values of the monitor.
	 */
	public static <T> Callable<T> asWebserviceCall(final QName webservice, final Callable<T> callable) {
		// The monitor is pushed when the callable is built, not when it runs. An exception from
		// the wrapped call is recorded under ERROR and then rethrown.
		GIMonitor monitor = makeMonitor(webservice);
		return WrappingUtils.wrapCallableWithExceptionHandler(monitor, callable, ERROR);
	}

	/**
	 * Pushes and starts a new thread Monitor of type {@link #TYPE}. It is finished by calling
	 * done on the returned {@link GIWebserviceCall}.
	 *
	 * @param webservice if not null: data will be set on the created monitor:
	 *        {@link #WEBSERVICE} is set to the namespace URI
	 *        and {@link #OPERATION} is set to the local part
	 */
	public static GIWebserviceCall newWebserviceCall(final QName webservice) {
		// Unlike asWebserviceCall, the monitor is started at once. The caller must end it with
		// done() or done(Exception), otherwise it stays open.
		GIMonitor monitor = makeMonitor(webservice);
		monitor.start();

		return new GIWebserviceCall(monitor);
	}

	/**
	 * Sets a detail on the top monitor of type {@link #TYPE}
	 */
	public static boolean setDetail(final String key, final String value) {
		return GIHierarchyUtil.setDetail(TYPE, key, value);
	}

	/**
	 * Returns the transaction fibre token of the top monitor of type {@link #TYPE}
	 */
	public static TransactionFibreToken getTransactionFibreToken() {
		// Finds the nearest monitor of type TYPE in the current hierarchy. It may be absent if no
		// webservice call is active.
		final GIMonitor mon = GIHierarchyUtil.findTopOfType(new String[] {TYPE});
		// The token is tied to the current application name.
		return TransactionFibreToken.get(mon, GIApplication.getName());
	}

	private static GIMonitor makeMonitor(final QName webservice) {
		final GIMonitor monitor = GIThreadMonitorStack.pushMonitor(TYPE, true);
		final String ws;
		final String operation;
		// A null QName gives webservice "unknown" and operation "default". For a QName with
		// namespace "urn:a" and local part "op", the values are "urn:a" and "op".
		if (webservice != null) {
			ws = webservice.getNamespaceURI();
			operation = webservice.getLocalPart();
		} else {
			ws = "unknown";
			operation = "default";
		}

		monitor.setValue(WEBSERVICE, ws);
		monitor.setValue(OPERATION, operation);

		return monitor;
	}

	private GIWebserviceCall(final GIMonitor monitor) {
		mMonitor = monitor;
	}

	/**
	 * Call this when the timed call has really done (successfully).<br>
	 * This method is also allowed to be called in a finally if an Exception occurred during the call
	 * <pre><code>
	 * boolean done = false;
	 * try {
	 * 	call the webservice here
	 * 	done = true;
	 * }
	 * catch (...) {
	 * 	throw ...
	 * }
	 * finally {
	 * 	if (done) {
	 * 		operation.done();
	 * 	}
	 * 	else {
	 * 		operation.done(...);
	 * 	}
	 * }
	 * </code></pre>
	 */
	@Override
	public void done() {
		// Passing null writes a null ERROR value, so a successful call records no error text.
		done(null);
	}

	/**
	 * Call this when the timed processing is done.<br>
	 * If exception is not null:
	 * the exception will take place as error message will be placed as {@link #ERROR}
	 */
	@Override
	public void done(final Exception exception) {
		// ERROR is always written before done, including null on success, so that the last value
		// set reflects this outcome.
		mMonitor.setValue(ERROR, Utils.makeErrorFromException(exception));
		mMonitor.done();
	}
}
