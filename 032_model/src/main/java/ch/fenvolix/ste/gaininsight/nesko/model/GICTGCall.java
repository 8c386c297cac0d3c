package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIThreadMonitorStack;
import ch.fenvolix.ste.gaininsight.agent.TransactionFibreToken;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

/**
 * Monitoring calls to CICS gateway Java.
 *
 */
public final class GICTGCall {
	
	/** Name of CTG type */
	public static final String TYPE = "ctgCall";
	/** Name of CTG cics */
	public static final String CICS = "cics";
	/** Name of CTG module */
	public static final String MODULE = "module";
	/** Name of CTG error */
	public static final String ERROR = "error";
	
	/**
	 * Wrap a ctgcall and give rudimentary informations.
	 * @param cics The host name where the call was made.
	 * @param module the module that was called.
	 * @param integration the integration to wrap.
	 * @return The wrapped integration.
	 */
	public static <T> Callable<T> asCtgCall(String cics, String module, Callable<T> integration) {
		// The monitor is pushed when asCtgCall is called, so it must be called on the thread and
		// at the point where the call belongs.
		GIMonitor m = GIThreadMonitorStack.pushMonitor(TYPE, true);
		m.setValue(CICS, cics);
		m.setValue(MODULE, module);
		// Exceptions from the integration are recorded under ERROR.
		return WrappingUtils.wrapCallableWithExceptionHandler(m, integration, ERROR);
	}
	
	/**
	 * Sets a detail on the current ctgcall.
	 * @see GIHierarchyUtil#setDetail(String,String,String)
	 * @param key the name of the detail.
	 * @param value the value of the detail.
	 * @return {@code true} if the detail was set on the current ctgcall; otherwise {@code false}.
	 */
	public static boolean setDetail(String key, String value) {
		return GIHierarchyUtil.setDetail(TYPE, key, value);
	}
	
	/**
	 * Create a transaction token for a call to CICS.
	 * @return The transaction token for the CICS transaction behind this call.
	 */
	public static TransactionFibreToken getTransactionFibreToken() {
		// Looks up the ctgCall monitor in the current hierarchy; m may be null outside a wrapped
		// CTG call, and the token uses the application name set in GIApplication.
		GIMonitor m = GIHierarchyUtil.findTopOfType(new String[]{TYPE});
		return TransactionFibreToken.get(m, GIApplication.getName());
	}
	
	/**
	 * No Constructor.
	 */
	private GICTGCall() {}

}
