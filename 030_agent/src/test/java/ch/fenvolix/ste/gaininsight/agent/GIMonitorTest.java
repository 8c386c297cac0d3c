/*
 * Checks what the agent reports for a monitor tree inside a context, and for a fibre token, as
 * seen by one processor registered with both managers. setUp registers the anonymous processor
 * before each test and tearDown removes it, so mDone and mContextEvents only collect events of the
 * running test. The processor appends finished monitors and context start and end events in
 * arrival order, and the assertions rely on that order.
 */
package ch.fenvolix.ste.gaininsight.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Monitors, contexts and fibre tokens as a registered processor sees them.
 */
public class GIMonitorTest extends TestCase
{
	private final List<GIMonitorData> mDone = new ArrayList<GIMonitorData>();
	private final List<String> mContextEvents = new ArrayList<String>();
	private final GIProcessor mProcessor = new GIProcessorAdapter()
	{
		@Override
		public void monitorDone(GIMonitorData pData)
		{
			mDone.add(pData);
		}

		@Override
		public void contextStarted(GIID pId, String pType, long pStartTS, Map<String, String> pValues)
		{
			mContextEvents.add("started " + pType + " " + pId + " " + pValues);
		}

		@Override
		public void contextEnded(GIID pId, long pTimestamp, Map<String, String> pModifiedValues)
		{
			mContextEvents.add("ended " + pId);
		}
	};

	@Override
	protected void setUp()
	{
		GIMonitorManager.registerProcessor(mProcessor);
		GIContextManager.registerProcessor(mProcessor);
	}

	@Override
	protected void tearDown()
	{
		GIMonitorManager.unregisterProcessor(mProcessor);
		GIContextManager.unregisterProcessor(mProcessor);
	}

	public void testMonitorTreeAndContextAreReported() throws Exception
	{
		GIID session = GIContextManager.startContext("session", Collections.singletonMap("user", "anna"));
		GIMonitor request = GIThreadMonitorStack.newRoot("httpRequest");
		request.start();
		// The dbSql monitor is pushed while request is the root, so request becomes its parent, as
		// checked at the assertions below.
		GIMonitor sql = GIThreadMonitorStack.pushMonitor("dbSql", true);
		sql.start();
		sql.setValue("sql", "SELECT 1");
		Thread.sleep(5);
		// sql is finished before request, so mDone holds the child at index 0 and the root at
		// index 1; a root's wall time covers its child's.
		sql.done();
		request.done();
		GIContextManager.stopContext(session);

		assertEquals(2, mDone.size());
		assertEquals("dbSql", mDone.get(0).getType());
		assertEquals("SELECT 1", mDone.get(0).getValues().get("sql"));
		assertEquals(request.getId(), mDone.get(0).getParent().getId());
		assertTrue(mDone.get(1).getWallTime() >= mDone.get(0).getWallTime());
		// The test expects wall time in nanoseconds: the 5 ms sleep inside sql gives at least
		// 5,000,000.
		assertTrue(mDone.get(0).getWallTime() >= 5000000L);
		// Only the first event is compared; the map prints as {user=anna} because singletonMap's
		// toString is key=value in braces.
		assertEquals(Collections.singletonList("started session " + session + " {user=anna}"), mContextEvents.subList(0, 1));
		assertEquals("ended " + session, mContextEvents.get(1));
	}

	/**
	 * A fibre token survives its text form; text that is no token gives null.
	 */
	public void testFibreToken()
	{
		GIMonitor call = GIThreadMonitorStack.newRoot("webserviceCall");
		TransactionFibreToken token = TransactionFibreToken.get(call, "steuer app");
		// The token is turned into text and parsed back, as a receiving application would do.
		TransactionFibreToken parsed = TransactionFibreToken.parse(token.asString());
		assertEquals(call.getId(), parsed.getCallingMonitorId());
		// For a root monitor the test expects the fibre id to be the calling monitor's own id.
		assertEquals(call.getId(), parsed.getFibreId());
		assertEquals("webserviceCall", parsed.getCallingMonitorType());
		assertEquals("steuer app", parsed.getCallingApplication());
		GIRemoteMonitor stub = parsed.makeCallingStub();
		assertEquals(call.getId(), stub.getId());
		assertNull(stub.getParent());
		// Parsing from the URI form must give the same token text as parsing from the string form.
		assertEquals(parsed.asString(), TransactionFibreToken.parse(parsed.asURI()).asString());
		call.done();

		// Text that is no token, here a fibre part that is no UUID or a null string, is expected
		// to parse to null rather than throw.
		assertNull(TransactionFibreToken.parse("fibretoken://no-id/x"));
		assertNull(TransactionFibreToken.parse((String) null));
	}
}
