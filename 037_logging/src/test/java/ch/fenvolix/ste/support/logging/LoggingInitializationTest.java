/*
 * Starts LoggingInitialization with test configurations and inspects the effects: a log file under
 * the directory from fenvolix.log.dir, JMX registrations that go away on stop, rows written by the
 * database appender into an in-memory H2, and the fallback when the configuration URL does not
 * exist. The H2 DataSource is a static shared by every test and reaches the appender through a
 * proxy naming context installed as the initial context factory. Helpers create the log tables,
 * build events for LoggerFilter and run count queries.
 */
package ch.fenvolix.ste.support.logging;

import ch.fenvolix.ste.support.logging.db.SQLServerDatabaseLogInserter;
import ch.fenvolix.ste.support.logging.startup.LoggerFilter;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.spi.FilterReply;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import junit.framework.TestCase;

import org.h2.jdbcx.JdbcDataSource;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Logging initialisation with ${logdir}, JMX and the startup console, and the database appender
 * writing into H2 in SQL Server mode (its JNDI DataSource handed in by a minimal naming context, as
 * the application server would).
 */
public class LoggingInitializationTest extends TestCase
{
	private static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();
	static
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so tables
		// created through one connection are there for the next.
		DATA_SOURCE.setURL("jdbc:h2:mem:logging;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1");
	}

	/** Naming context of the host: jdbc/logging is the H2 DataSource. */
	public static class TestContextFactory implements InitialContextFactory
	{
		public Context getInitialContext(Hashtable<?, ?> environment)
		{
			// A single handler answers every Context method: lookup of the one name returns the
			// DataSource, and every other call, close included, returns null. The name check comes
			// first, so calls without arguments never touch args.
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
					new InvocationHandler()
					{
						public Object invoke(Object proxy, Method method, Object[] args)
						{
							return method.getName().equals("lookup") && "java:comp/env/jdbc/logging".equals(args[0])
									? DATA_SOURCE : null;
						}
					});
		}
	}

	public void testStartWritesToLogdirAndRegistersMBeans() throws Exception
	{
		File logdir = new File("target/logs");
		// Set before start so the configuration resolves its log directory to target/logs, which
		// getLogdir then reports.
		System.setProperty("fenvolix.log.dir", logdir.getPath());
		LoggingInitialization logging = new LoggingInitialization("steuer-app");
		logging.start(getClass().getResource("/logging-file.xml"));
		try
		{
			assertTrue(logging.isSuccessfullyConfigured());
			assertEquals(logdir.getPath(), logging.getLogdir());
			LoggerFactory.getLogger("ch.fenvolix.example.Start").info("Anwendung gestartet");
			// The file is named after the application name, and it is read right after the log
			// call, so the test relies on the file appender having written by then.
			String log = new String(Files.readAllBytes(new File(logdir, "steuer-app.log").toPath()), StandardCharsets.UTF_8);
			assertTrue(log, log.contains("INFO  [") && log.contains("ch.fenvolix.example.Start - Anwendung gestartet"));
			// Two MBeans are expected, named from the domain, the application name and a type;
			// only the Logging one is checked again after stop.
			assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(
					new ObjectName("ch.fenvolix.logging:name=steuer-app,type=Logging")));
			assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(
					new ObjectName("ch.fenvolix.logging:name=steuer-app,type=Logback")));
		}
		finally
		{
			logging.stop();
		}
		assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(
				new ObjectName("ch.fenvolix.logging:name=steuer-app,type=Logging")));
	}

	public void testDatabaseAppenderWritesBatches() throws Exception
	{
		// Installs the proxy naming context for the whole JVM; it stays set for any later test.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestContextFactory.class.getName());
		// The queries below show the tables are named after the application name with its space
		// replaced by an underscore.
		createTables("steuer_db");
		LoggingInitialization logging = new LoggingInitialization("steuer db");
		logging.start(getClass().getResource("/logging-db.xml"));
		try
		{
			MDC.put("user", "anna");
			for (int i = 0; i < 3; i++)
			{
				LoggerFactory.getLogger("ch.fenvolix.example.Db").warn("Eintrag " + i);
			}
			MDC.remove("user");
			// Rows may arrive after the log calls return, so the count is polled for up to 10
			// seconds before asserting.
			long end = System.currentTimeMillis() + 10000;
			while (count("SELECT COUNT(*) FROM [steuer_db] WHERE [level]='WARN'") < 3 && System.currentTimeMillis() < end)
			{
				Thread.sleep(100);
			}
			assertEquals(3, count("SELECT COUNT(*) FROM [steuer_db] WHERE [level]='WARN'"));
			// Each of the three events carried the user MDC entry, giving one row per event.
			assertEquals(3, count("SELECT COUNT(*) FROM [steuer_db_mdc] WHERE [key]='user' AND [value]='anna'"));
		}
		finally
		{
			logging.stop();
		}
	}

	/**
	 * Table probe, logger filter, and the mistakes start() checks for.
	 */
	public void testRules() throws Exception
	{
		// No table named probe exists yet, so the probe reports false until createTables runs.
		SQLServerDatabaseLogInserter inserter = new SQLServerDatabaseLogInserter("probe", 10);
		Connection connection = DATA_SOURCE.getConnection();
		try
		{
			assertFalse(inserter.isTablesCreated(connection));
			createTables("probe");
			assertTrue(inserter.isTablesCreated(connection));
		}
		finally
		{
			connection.close();
		}

		LoggerContext context = new LoggerContext();
		LoggerFilter filter = new LoggerFilter();
		// Unconfigured and not started, the filter answers NEUTRAL.
		assertEquals(FilterReply.NEUTRAL, filter.decide(event(context, "ch.fenvolix.example.A")));
		filter.setLogger("ch.fenvolix.example");
		filter.setOnMatch(FilterReply.ACCEPT);
		filter.setOnMismatch(FilterReply.DENY);
		filter.start();
		// Loggers beneath the configured name match and get ACCEPT; others get DENY.
		assertEquals(FilterReply.ACCEPT, filter.decide(event(context, "ch.fenvolix.example.A")));
		assertEquals(FilterReply.DENY, filter.decide(event(context, "org.other.B")));

		LoggingInitialization logging = new LoggingInitialization("steuer-missing");
		// A missing configuration file does not make start throw; it only leaves
		// isSuccessfullyConfigured false.
		logging.start(new URL("file:target/does-not-exist.xml"));
		try
		{
			assertFalse(logging.isSuccessfullyConfigured());
			// A second start, here with null, throws IllegalStateException even though the first
			// start failed.
			logging.start(null);
			fail("started twice");
		}
		catch (IllegalStateException e)
		{
			// expected
		}
		finally
		{
			logging.stop();
		}
	}

	public void testFailedConfigurationKeepsDefaultLogging() throws Exception
	{
		LoggingInitialization logging = new LoggingInitialization("steuer-kaputt");
		logging.start(new URL("file:target/does-not-exist.xml"));
		try
		{
			assertFalse(logging.isSuccessfullyConfigured());
			// logback's default configuration: the root logger still has an appender (the console)
			LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
			assertTrue(lc.getLogger(LoggerContext.ROOT_NAME).iteratorForAppenders().hasNext());
		}
		finally
		{
			logging.stop();
		}
	}

	private static LoggingEvent event(LoggerContext context, String logger)
	{
		// Message and level are fixed because the filter checks vary only the logger name.
		return new LoggingEvent(LoggingInitializationTest.class.getName(), context.getLogger(logger), Level.INFO, "x", null, null);
	}

	/** The tables the DBA creates (the appender's own DDL is SQL Server's: CLUSTERED indexes). */
	private static void createTables(String table) throws Exception
	{
		Connection connection = DATA_SOURCE.getConnection();
		try
		{
			Statement statement = connection.createStatement();
			// Names like key and value are bracketed to keep them apart from SQL keywords; the mdc
			// table's key of log_id and key lets an event hold each MDC key once.
			statement.execute("CREATE TABLE [" + table + "] ([timestamp] datetime NOT NULL, [logger] varchar(256) NOT NULL,"
					+ " [level] varchar(15) NOT NULL, [num_level] int NOT NULL, [server] varchar(50) NULL, [message] text NULL,"
					+ " [exception] text NULL, [location] text NULL, [id] uniqueidentifier NOT NULL PRIMARY KEY)");
			statement.execute("CREATE TABLE [" + table + "_mdc] ([log_id] uniqueidentifier NOT NULL REFERENCES [" + table
					+ "]([id]), [key] varchar(255) NOT NULL, [value] varchar(1023) NULL, PRIMARY KEY ([log_id], [key]))");
		}
		finally
		{
			connection.close();
		}
	}

	private static int count(String sql) throws Exception
	{
		Connection connection = DATA_SOURCE.getConnection();
		try
		{
			ResultSet rs = connection.createStatement().executeQuery(sql);
			// COUNT(*) returns exactly one row, so next is not checked.
			rs.next();
			return rs.getInt(1);
		}
		finally
		{
			connection.close();
		}
	}
}
