package ch.fendenix.stvbe.common.ws;

import ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault;
import ch.fendenix.stvbe.common.util.ExceptionUtil;
import ch.fendenix.stvbe.common.util.Messages;

import java.util.Iterator;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.MessageContext;
import org.codehaus.xfire.fault.XFireFault;
import org.codehaus.xfire.handler.CustomFaultHandler;
import org.codehaus.xfire.service.FaultInfo;
import org.codehaus.xfire.service.MessagePartInfo;
import org.codehaus.xfire.service.OperationInfo;
import org.codehaus.xfire.service.binding.AbstractBinding;
import org.codehaus.xfire.util.stax.JDOMStreamWriter;

/**
 * Dieser Handler verpackt die Stacktrace aller Infrastruktur-Fehler als InfrastructureFault
 * SOAP-Component
 */
public class InfrastructureFaultHandler extends CustomFaultHandler {

	private static final String INFRASTRUCTURE_FAULT_NAME = "InfrastructureFault";
	private static final Log log = LogFactory.getLog(InfrastructureFaultHandler.class);
	private static final Messages messages = Messages.getInstance("ch.fendenix.stvbe.common.messages");


	@Override
	public void invoke(MessageContext context) throws Exception {
		// The fault body is expected to be an XFireFault. Without a cause, the handler does
		// nothing.
		XFireFault fault = (XFireFault)context.getExchange().getFaultMessage().getBody();
		Throwable cause = fault.getCause();
		OperationInfo op = null;
		if(context.getExchange() != null) {
			op = context.getExchange().getOperation();
		}
		// Only applies when there is both a cause and an operation.
		if(cause == null || op == null) {
			// no operation or no cause
			return;
		}
		if(log.isTraceEnabled()) {
			log.trace("cause type: " + (cause == null ? "null" : cause.getClass()));
		}

		// Search for a fault part info which has an exception with the same
		// class
		// of the cause exception
		FaultInfo faultPart = getFaultForClass(op, cause.getClass());

		if(faultPart == null) {
			log.trace("fault part not found");
			// Now search for a fault part info which has a fault info with
			// name == InfrastructureFault
			faultPart = getInfrastructureFaultInfo(op);
			if(faultPart == null) {
				log.trace("InfrastructureFault part not found");
			} else {
				log.trace("InfrastructureFault part found");
				// Only the first message part of the InfrastructureFault is written.
				writeInfrastructureFault(context, fault, cause,
						(MessagePartInfo)faultPart.getMessageParts().get(0));
			}
		} else {
			log.trace("fault part found");
		}
	}


	/**
	 * Sucht die InfrastructureFaultInfo in der uebergebenen Operation
	 *
	 * @param op
	 * @return FaultInfo oder null, wenn kein InfrastructureFault in dieser Operation definiert ist.
	 */
	@SuppressWarnings("unchecked")
	protected FaultInfo getInfrastructureFaultInfo(OperationInfo op) {
		// Matches the fault name exactly (case sensitive). The first match wins.
		for(Iterator<FaultInfo> itr = op.getFaults().iterator(); itr.hasNext();) {
			FaultInfo faultInfo = itr.next();
			if(faultInfo.getName().equals(INFRASTRUCTURE_FAULT_NAME)) {
				return faultInfo;
			}
		}
		return null;
	}


	private void writeInfrastructureFault(MessageContext context, XFireFault fault, Throwable cause, MessagePartInfo faultPart)
			throws XFireFault {
		// Writes into the fault's detail element, so the bean ends up in the SOAP fault detail.
		JDOMStreamWriter writer = new JDOMStreamWriter(fault.getDetail());
		Object faultBean = createInfrastructureFault(cause);
		try {
			AbstractBinding.writeParameter(writer, context, faultBean, faultPart, faultPart.getName().getNamespaceURI());
		} catch (XMLStreamException e) {
			// Write errors are reported as a receiver-side fault.
			throw new XFireFault("Could not write to outgoing stream.", e, XFireFault.RECEIVER);
		}
	}


	/**
	 * Erzeugt ein InfrastructureFault Objekt.
	 *
	 * @param cause Exception, die die Fault ausgeloest hat
	 * @return InfrastructureFault Objekt
	 */
	private InfrastructureFault createInfrastructureFault(Throwable cause) {
		if(log.isTraceEnabled()) {
			log.trace("creating infrastructure fault");
		}
		InfrastructureFault faultInfo = new InfrastructureFault();
		// The technical message contains the cause's message and full stack trace. The user only
		// gets the general text "error.technical".
		faultInfo.setTechnicalMessage(ExceptionUtil.getMessageAndStacktrace(cause));
		faultInfo.setUserMessage(messages.getMessage("error.technical"));
		return faultInfo;
	}

}
