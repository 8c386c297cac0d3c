/*
 * Runs monitored code in real infrastructure and checks the monitors a registered processor
 * receives. One test starts an embedded Jetty with GIRequestFilter and GISessionListener, sends
 * three GET requests and expects two request monitors plus a session context. The other wraps
 * opening an in-memory HSQLDB connection and two statements in GIDatabase callables and expects
 * one open-connection monitor and two SQL monitors with their SQL codes. ofType filters the
 * collected monitors by type, keeping the order in which they finished.
 */
package ch.fenvolix.ste.gaininsight.nesko.model.http;

import ch.fenvolix.ste.gaininsight.agent.GIContextManager;
import ch.fenvolix.ste.gaininsight.agent.GIID;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorData;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;
import ch.fenvolix.ste.gaininsight.agent.GIProcessorAdapter;
import ch.fenvolix.ste.gaininsight.nesko.model.GIDatabase;
import ch.fenvolix.ste.gaininsight.nesko.model.GIHttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * HTTP requests and sessions monitored in a servlet container (Jetty), and database work over a
 * JDBC database (HSQLDB), as a processor sees them.
 */
public class GIRequestFilterTest extends TestCase
{
	private final List<GIMonitorData> mDone = new ArrayList<GIMonitorData>();
	private final List<String> mContexts = new ArrayList<String>();
	/**
	 * monitorDone and contextStarted are synchronized because Jetty's request threads report into
	 * them while the test thread is running.
	 */
	private final GIProcessorAdapter mProcessor = new GIProcessorAdapter()
	{
		@Override
		public synchronized void monitorDone(GIMonitorData pData)
		{
			mDone.add(pData);
		}

		@Override
		public synchronized void contextStarted(GIID pId, String pType, long pStartTS, Map<String, String> pValues)
		{
			mContexts.add(pType);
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

	public void testRequestsAndSessionInServletContainer() throws Exception
	{
		// Port 0 lets Jetty pick a free port, which is read back after start.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addEventListener(new GISessionListener());
		// Only initial request dispatches pass the filter, not error or forward dispatches.
		FilterHolder filter = context.addFilter(GIRequestFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		// Requests under /gaininsight are excluded from monitoring, so only two of the three
		// requests below produce a request monitor.
		filter.setInitParameter(GIRequestFilter.PARAMETER_EXCLUDEPATH, "/gaininsight");
		ServletHolder servlet = new ServletHolder(new HttpServlet()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
			{
				// One servlet serves all three mappings and decides by servlet path; only /steuer
				// answers 200.
				if (req.getServletPath().equals("/steuer"))
				{
					// Creating a session is what makes GISessionListener start the "session"
					// context checked at the end.
					req.getSession(true);
					resp.getWriter().print("ok");
				}
				else
				{
					// The status and message of sendError are expected on the request monitor as
					// "404: nicht gefunden".
					resp.sendError(404, "nicht gefunden");
				}
			}
		});
		context.addServlet(servlet, "/steuer/*");
		context.addServlet(servlet, "/gaininsight/*");
		context.addServlet(servlet, "/fehlt/*");
		server.setHandler(context);
		server.start();
		try
		{
			int port = server.getURI().getPort();
			assertEquals(200, get(port, "/steuer/formular"));
			assertEquals(404, get(port, "/fehlt"));
			assertEquals(404, get(port, "/gaininsight/status"));
		}
		finally
		{
			// Stopped in finally so the port is released even when an assertion fails.
			server.stop();
		}

		List<GIMonitorData> requests = ofType(GIHttpRequest.TYPE);
		// /steuer/formular finished first and /fehlt second; /gaininsight/status is excluded.
		assertEquals(2, requests.size());
		assertEquals("/steuer/formular", requests.get(0).getValues().get(GIHttpRequest.REQUEST_URI));
		assertNull(requests.get(0).getValues().get(GIHttpRequest.ERROR));
		assertEquals("404: nicht gefunden", requests.get(1).getValues().get(GIHttpRequest.ERROR));
		assertTrue(mContexts.contains("session"));
	}

	public void testDatabaseWorkIsMonitored() throws Exception
	{
		GIDatabase database = new GIDatabase("steuerdb", false);
		// call() runs the opening callable inside a monitor, giving the single open-connection
		// monitor counted below.
		final GIDatabase.GIDatabaseConnection connection = database.asOpenConnection("c1", new GIDatabase.SqlCallable<Connection>()
		{
			public Connection call() throws SQLException
			{
				// An in-memory HSQLDB database needs no server; it lives as long as the JVM and
				// its connections.
				return DriverManager.getConnection("jdbc:hsqldb:mem:steuer", "SA", "");
			}
		}).call();
		final Connection jdbc = connection.getConnection();
		// The SQL text recorded on the monitor is passed separately from the statement the
		// callable actually executes.
		int answer = connection.asSqlStatement("VALUES (42)", false, null, new GIDatabase.SqlCallable<Integer>()
		{
			public Integer call() throws SQLException
			{
				ResultSet rs = jdbc.createStatement().executeQuery("VALUES (42)");
				rs.next();
				return rs.getInt(1);
			}
		}).call();
		assertEquals(42, answer);
		try
		{
			// The table does not exist, so the SQLException from executeQuery is expected to leave
			// call() after being recorded on the monitor.
			connection.asSqlStatement("SELECT * FROM fehlt", false, null, new GIDatabase.SqlCallable<Void>()
			{
				public Void call() throws SQLException
				{
					jdbc.createStatement().executeQuery("SELECT * FROM fehlt");
					return null;
				}
			}).call();
			fail("unknown table accepted");
		}
		catch (SQLException e)
		{
			// expected, and recorded on the monitor
		}
		jdbc.close();

		assertEquals(1, ofType(GIDatabase.TYPE_OPENCONNECTION).size());
		List<GIMonitorData> sql = ofType(GIDatabase.TYPE_SQLSTATEMENT);
		assertEquals(2, sql.size());
		assertEquals("VALUES (42)", sql.get(0).getValues().get(GIDatabase.SQL));
		assertEquals("steuerdb", sql.get(0).getValues().get(GIDatabase.DATABASE));
		// A statement that succeeded is recorded with SQLCODE "0".
		assertEquals("0", sql.get(0).getValues().get(GIDatabase.SQLCODE));
		// The failed statement carries a SQLCODE that is neither missing nor "0".
		assertFalse("0".equals(sql.get(1).getValues().get(GIDatabase.SQLCODE)));
		assertNotNull(sql.get(1).getValues().get(GIDatabase.SQLCODE));
	}

	/**
	 * Synchronized on the test object; returns a new list in the order the monitors finished.
	 */
	private synchronized List<GIMonitorData> ofType(String type)
	{
		List<GIMonitorData> result = new ArrayList<GIMonitorData>();
		for (GIMonitorData data : mDone)
		{
			if (type.equals(data.getType()))
			{
				result.add(data);
			}
		}
		return result;
	}

	/**
	 * Only the status code is read; the connection is disconnected whether or not reading it
	 * throws.
	 */
	private static int get(int port, String path) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		try
		{
			return connection.getResponseCode();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
