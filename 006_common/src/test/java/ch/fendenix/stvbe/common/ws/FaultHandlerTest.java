/*
 * Publishes a service over XFire's local transport with two fault handlers and checks what the
 * client receives as the declared InfrastructureFault. FallImpl.lade throws the declared fault for
 * id "2" and an IllegalStateException for any other id. For the unexpected error the client
 * expects a technical message made of the error text, a line break and the stack trace, plus a
 * user message. For the declared fault it expects the fault's own technical message followed by a
 * stack trace.
 */
package ch.fendenix.stvbe.common.ws;

import junit.framework.TestCase;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.fault.FaultInfoException;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;

/**
 * The fault handlers in XFire (local transport): an unexpected error of the service reaches the
 * client as the operation's InfrastructureFault with the error text and a message for the user; a
 * declared fault gets its stack trace added to the technical message.
 */
public class FaultHandlerTest extends TestCase {

	/** the service's declared fault, detail: the ExceptionInfo InfrastructureFault */
	public static class InfrastructureFault extends FaultInfoException {
		private static final long serialVersionUID = 1L;
		/**
		 * The transfer object sent as the fault's detail; the client reads it back through
		 * getFaultInfo.
		 */
		private final ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault faultInfo;

		public InfrastructureFault(String message, ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault faultInfo) {
			super(message);
			this.faultInfo = faultInfo;
		}

		public ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault getFaultInfo() {
			return faultInfo;
		}
	}

	public interface Fall {
		String lade(String id) throws InfrastructureFault;
	}

	public static class FallImpl implements Fall {
		public String lade(String id) throws InfrastructureFault {
			if ("2".equals(id)) {
				ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault info = new ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault();
				info.setTechnicalMessage("Fall 2 gesperrt");
				throw new InfrastructureFault("gesperrt", info);
			}
			throw new IllegalStateException("Datenbank nicht erreichbar");
		}
	}

	public void testUnexpectedErrorBecomesInfrastructureFault() throws Exception {
		XFire xfire = XFireFactory.newInstance().getXFire();
		Service service = new ObjectServiceFactory(xfire.getTransportManager()).create(Fall.class, "Fall",
				"urn:test:fall", null);
		service.setInvoker(new BeanInvoker(new FallImpl()));
		service.addFaultHandler(new InfrastructureFaultHandler());
		service.addFaultHandler(new StacktraceFaultHandler());
		xfire.getServiceRegistry().register(service);

		Fall client = (Fall) new XFireProxyFactory(xfire).create(service, "xfire.local://Fall");
		try {
			client.lade("1");
			fail("no fault");
		} catch (InfrastructureFault e) {
			assertTrue(e.getFaultInfo().getTechnicalMessage(),
					e.getFaultInfo().getTechnicalMessage().startsWith("Datenbank nicht erreichbar\njava.lang.IllegalStateException"));
			assertTrue(e.getFaultInfo().getUserMessage().startsWith("Ein technischer Fehler"));
		}
		try {
			client.lade("2");
			fail("no fault");
		} catch (InfrastructureFault e) {
			String technical = e.getFaultInfo().getTechnicalMessage();
			// The declared message is kept and a stack trace follows it. The frame
			// FaultHandlerTest$FallImpl.lade shows the trace is the service's own, taken where the
			// fault was thrown.
			assertTrue(technical, technical.startsWith("Fall 2 gesperrt\n") && technical.contains("FaultHandlerTest$FallImpl.lade"));
		}
	}
}
