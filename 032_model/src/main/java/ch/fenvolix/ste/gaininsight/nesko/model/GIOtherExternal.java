package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIThreadMonitorStack;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

import java.util.concurrent.Callable;

/**
 * Wrapper to document other calls to external systems.
 *
 */
public class GIOtherExternal {
	
	/** Fibre type. */
	public static final String TYPE = "otherExternal";
	/** name.*/
	public static final String NAME = "name";
	/** kind */
	public static final String KIND = "kind";
	/** detail. */
	public static final String DETAIL = "detail";
	/** errorstring. */
	public static final String ERROR = "error";
	
	/**
	 * Wrap a call to a thing that is not otherwise monitored.
	 * You may use this service, to wrap other forms of external calls.
	 * @param name the name of the service provider. Name the system not the method.
	 * @param kind the kind of system called: JDBC, JMS, CICS, REST, SOAP, WebService, LDAP, Filesystem, ...
	 * @param detail An optional detail, e.g. a stacktrace.
	 * @param action the integration to the other system
	 * @return a wrapped version of {@code action}
	 */
	public static <T> Callable<T> asCall(String name, String kind, String detail, Callable<T> action) {
		// Pushed on the current thread at wrap time, before the null defaults are applied.
		GIMonitor m = GIThreadMonitorStack.pushMonitor(TYPE, true);
		
		// Null name and kind are stored as "unknown", so both keys are always present.
		if (name == null) {
			name = "unknown";
		}
		if (kind == null) {
			kind = "unknown";
		}
		
		m.setValue(NAME, name);
		m.setValue(KIND, kind);
		// Detail is optional and only set when non-null.
		if (detail != null) {
			m.setValue(DETAIL, detail);
		}
		
		// Exceptions from the action are recorded under ERROR.
		return WrappingUtils.wrapCallableWithExceptionHandler(m, action, ERROR);
	}
	
	/**
	 * Sets a detail on the current call to another external system.
	 * @see GIHierarchyUtil#setDetail(String,String,String)
	 * @param key the name of the detail.
	 * @param value the value of the detail.
	 * @return {@code true} if the detail was set on the current external call; otherwise {@code false}.
	 */
	public static boolean setDetail(String key, String value) {
		// Only affects the innermost monitor of type otherExternal.
		return GIHierarchyUtil.setDetail(TYPE, key, value);
	}

	/**
	 * The constructor is private, this is just a helper for wrapped calls.
	 */
	private GIOtherExternal() { /* constructor private. Just use the static wrappers */ }

}
