/*
 * Appends the stack trace of an exception thrown on the server to the technicalMessage of that
 * exception's fault info, when the fault info is a FaultBase. invoke reads the fault from the
 * exchange's fault message and acts only when its cause is a FaultInfoException.
 * handleFaultInfoException then calls getFaultInfo on it by reflection, and handleFaultBase merges
 * the existing message with the trace. Reflection failures are logged as warnings and never
 * rethrown.
 */
package ch.fendenix.stvbe.common.ws;

import ch.fendenix.stvbe.common.transfer.failure.FaultBase;
import ch.fendenix.stvbe.common.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.MessageContext;
import org.codehaus.xfire.fault.FaultInfoException;
import org.codehaus.xfire.fault.XFireFault;
import org.codehaus.xfire.handler.AbstractHandler;

/**
 * Dieser Handler schreibt die Stacktrace in serverseitig geworfene Exceptions
 * in das FaultBase.technicalMessage Attribut
 */
public class StacktraceFaultHandler extends AbstractHandler {

	private static final Log log = LogFactory.getLog(StacktraceFaultHandler.class);


	/*
	 * Methode wir beim Behandeln einer Message aufgerufen
	 * @see org.codehaus.xfire.handler.Handler#invoke(org.codehaus.xfire.MessageContext)
	 */
	@Override
	public void invoke(MessageContext context) throws Exception {

		XFireFault fault = (XFireFault)context.getExchange().getFaultMessage().getBody();
		if(fault.getCause() instanceof FaultInfoException) {
			log.trace("FaultInfoException gefunden");
			this.handleFaultInfoException((FaultInfoException)fault.getCause());
		} else {
			log.trace("keine FaultInfoException gefunden");
		}
	}


	/**
	 * Bearbeitet die FaultInfoException und fuellt das technicalMessage Attribut
	 *
	 * @param fie
	 */
	private void handleFaultInfoException(FaultInfoException fie) {
		try {
			// The method is looked up on the runtime class, so any exception class with a public
			// no-argument getFaultInfo qualifies; otherwise the NoSuchMethodException branch below
			// logs it.
			Method m = fie.getClass().getMethod("getFaultInfo");
			Object faultInfo = m.invoke(fie);

			// instanceof is false for a null result as well, so a missing fault info is only
			// traced.
			if(faultInfo instanceof FaultBase) {
				this.handleFaultBase((FaultBase)faultInfo, fie);
			} else {
				log.trace("FaultInfo ist kein FaultBase");
			}
		} catch (IllegalArgumentException e) {
			log.warn("FaultInfo kann nicht gelesen werden", e);
		} catch (SecurityException e) {
			log.warn("FaultInfo kann nicht gelesen werden", e);
		} catch (IllegalAccessException e) {
			log.warn("FaultInfo kann nicht gelesen werden", e);
		} catch (InvocationTargetException e) {
			log.warn("FaultInfo kann nicht gelesen werden", e);
		} catch (NoSuchMethodException e) {
			log.warn("FaultInfoException enthaelt keine getFaultInfo Methode", e);
		}
	}


	/**
	 * Bearbeitet das FaultInfo Objekte
	 *
	 * @param faultBase
	 * @param cause
	 */
	private void handleFaultBase(FaultBase faultBase, Throwable cause) {
		StringBuffer sb = new StringBuffer();
		// An existing non-empty message is kept with a newline separator, for example "Timeout"
		// becomes "Timeout\n" plus the trace; a null or empty message yields just the trace.
		if(faultBase.getTechnicalMessage() != null) {
			sb.append(faultBase.getTechnicalMessage());
			if(sb.length() > 0) {
				sb.append("\n");
			}
		}
		sb.append(ExceptionUtil.getStacktrace(cause));
		faultBase.setTechnicalMessage(sb.toString());
	}

}
