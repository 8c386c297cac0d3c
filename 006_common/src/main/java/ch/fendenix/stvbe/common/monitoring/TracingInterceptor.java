/*
 * Wraps intercepted method calls with trace logging, a performance monitor keyed by the method
 * signature, and the current call context as XML in the log MDC. The monitor is stopped on success
 * and on failure, and exceptions are rethrown unchanged. The MDC entry is cleared only by the call
 * that set it.
 */
package ch.fendenix.stvbe.common.monitoring;

import ch.fendenix.stvbe.common.transfer.callctx.CallContext;
import ch.fendenix.stvbe.common.util.CallContextUtil;

import com.jamonapi.Monitor;
import com.jamonapi.MonitorFactory;

import java.lang.reflect.Method;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

/**
 *  Performance Messurement und TracingLog Interceptoren
 */
public class TracingInterceptor {

	private static final String CALL_CTX_MDC_ATTR = "CallContext";

	@AroundInvoke
	public Object trace(InvocationContext ctx) throws Exception {
		Log log = LogFactory.getLog(ctx.getTarget().getClass());

		String methodSignature = null;
		// The signature uses reflection, so it is built only when monitoring or trace logging
		// needs it; otherwise it stays null.
		if (MonitorFactory.isEnabled() || log.isTraceEnabled()) {
			methodSignature = getMethodSignature(ctx);
		}
		CallContext callCtxToSet = null;
		// Only the outermost intercepted call fills the MDC; nested calls find the entry and leave
		// it alone.
		if (MDC.get(CALL_CTX_MDC_ATTR) == null) {
			try {
				callCtxToSet = CallContextUtil.getCurrentCtx();
			} catch (Exception ex) {
				// A context that can't be read is only logged, and the call still proceeds without
				// it.
				log.debug("can't read call context", ex);
			}
		}
		Monitor mon = null;
		try {
			if (log.isTraceEnabled()) {
				log.trace("before " + methodSignature);
			}
			if (MonitorFactory.isEnabled()) {
				mon = MonitorFactory.start(methodSignature);
			}
			if (callCtxToSet != null) {
				String xml = CallContextUtil.toXmlString(callCtxToSet);
				// Drops one trailing newline so the XML ends the log line cleanly.
				if (xml.endsWith("\n")) {
					xml = xml.substring(0, xml.length() - 1);
				}
				MDC.put(CALL_CTX_MDC_ATTR, xml);
			}
			Object result = ctx.proceed();
			if (mon != null) {
				mon.stop();
			}
			if (log.isTraceEnabled()) {
				log.trace("after success " + methodSignature + "\n performance monitor: " + mon);
			}
			return result;
		} catch (Exception e) {
			if (mon != null) {
				mon.stop();
			}
			if (log.isTraceEnabled()) {
				log.trace("after throwing " + methodSignature + "\n performance monitor: " + mon, e);
			}
			throw e;
		} finally {
			// Removes only the entry this call put, so an outer call's context survives nested
			// calls.
			if (callCtxToSet != null) {
				MDC.remove(CALL_CTX_MDC_ATTR);
			}
		}
	}

	/**
	 * gibt die Methoden-Signatur zurück, in Form
	 * Klassenname.Methodenname(Parametertyp, ...).
	 */
	private String getMethodSignature(InvocationContext ctx) {
		// For target class a.B and method m(String, int) this yields a.B.m(String, int); a method
		// without parameters gives a.B.m().
		final Method method = ctx.getMethod();
		StringBuilder sb = new StringBuilder();
		sb.append(ctx.getTarget().getClass().getName());
		sb.append('.');
		sb.append(ctx.getMethod().getName());
		sb.append('(');
		Class[] params = method.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			sb.append(params[i].getSimpleName());
			if (i < params.length - 1) {
				sb.append(", ");
			}
		}
		sb.append(')');
		return sb.toString();
	}

}
