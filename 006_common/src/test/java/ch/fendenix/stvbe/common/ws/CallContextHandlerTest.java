package ch.fendenix.stvbe.common.ws;

import ch.fendenix.stvbe.common.transfer.callctx.CallContext;
import ch.fendenix.stvbe.common.util.CallContextUtil;

import junit.framework.TestCase;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

/**
 * The CallContext handlers in XFire (local transport): the client's out handler sends the
 * CallContext header with itself appended to the CallTrace, the service's in handler makes it the
 * current CallContext of the call.
 */
public class CallContextHandlerTest extends TestCase {

	public interface Echo {
		String callers();
	}

	public static class EchoImpl implements Echo {
		public String callers() {
			// This is the CallContext the in handler set for the call; the reply gives its
			// language and each caller as system/version.
			CallContext ctx = CallContextUtil.getCurrentCtx();
			StringBuilder sb = new StringBuilder(ctx.getLanguage());
			for (CallContext.CallTrace.Caller caller : ctx.getCallTrace().getCaller()) {
				sb.append(' ').append(caller.getSystemName()).append('/').append(caller.getVersion());
			}
			return sb.toString();
		}
	}

	public void testCallContextTravelsWithTheCall() throws Exception {
		XFire xfire = XFireFactory.newInstance().getXFire();
		ObjectServiceFactory factory = new ObjectServiceFactory(xfire.getTransportManager());
		Service service = factory.create(Echo.class, "Echo", "urn:test:echo", null);
		service.setProperty(ObjectServiceFactory.class.getName() + ".impl", EchoImpl.class);
		service.setInvoker(new org.codehaus.xfire.service.invoker.BeanInvoker(new EchoImpl()));
		// The in handler sits on the service and the out handler on the client (below), so the
		// header crosses the local transport.
		service.addInHandler(new CallContextInHandler());
		xfire.getServiceRegistry().register(service);

		Echo client = (Echo) new XFireProxyFactory(xfire).create(service, "xfire.local://Echo");
		// The out handler appends BE-TEST/1.0 to the CallTrace of the header it sends.
		Client.getInstance(client).addOutHandler(new CallContextOutHandler("BE-TEST", "1.0"));

		CallContext current = new CallContext();
		current.setLanguage("fr");
		// The service must see "fr", so the header carries the caller's language.
		CallContextUtil.setCurrentCtx(current);
		try {
			assertEquals("fr BE-TEST/1.0", client.callers());
			// the caller's own CallContext is left as it was
			assertNull(current.getCallTrace());
		} finally {
			// Resets the thread's context even when an assertion fails.
			CallContextUtil.setCurrentCtx(null);
		}
	}
}
