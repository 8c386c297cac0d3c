package ch.fenvolix.ste.support.logging.db;

import ch.fenvolix.ste.stdutils.JNDIUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Stellt einen Appender fuer logback zur Verfuegung, mit dem nicht direkt die JDBC-URL, Username, Passwort und Driver
 * angegeben werden muessen, sondern einfach der JNDI-Name der Datasource.
 * 
 */
public class A5RLoggingDatabaseAppender extends AbstractDatabaseAppender<SQLServerDatabaseLogInserter>
{
	private String mApplicationName;
	private String mDataSourceJndi;
	/**
	 * Tables are created by default unless disabled in the configuration.
	 */
	private boolean mAutocreateTables = true;

	/**
	 * @return Der Name der Applikation
	 */
	public String getApplicationName()
	{
		return mApplicationName;
	}

	/**
	 * @param applicationName Der Name der Applikation
	 */
	public void setApplicationName(final String applicationName)
	{
		mApplicationName = applicationName;
	}

	/**
	 * @return Der JNDI-Name zur Datasource auf dem Datenbanksystem, die fuer das Loggen verwendet wird.
	 */
	public String getDataSourceJndi()
	{
		return mDataSourceJndi;
	}

	/**
	 * @param dataSourceJndi Der JNDI-Name zur Datasource auf dem Datenbanksystem, die fuer das Loggen verwendet wird.
	 */
	public void setDataSourceJndi(final String dataSourceJndi)
	{
		mDataSourceJndi = dataSourceJndi;
	}

	/**
	 * @return true, wenn die Log-Tabellen automatisch erstellt werden, wenn sie nicht existieren. true ist der
	 *         Default-Wert
	 */
	public boolean isAutocreateTables()
	{
		return mAutocreateTables;
	}

	/**
	 * @param autocreateTables true, wenn die Log-Tabellen automatisch erstellt werden, wenn sie nicht existieren.
	 */
	public void setAutocreateTables(final boolean autocreateTables)
	{
		mAutocreateTables = autocreateTables;
	}

	/**
	 * @return Der Name der Tabelle.
	 */
	public String getTable()
	{
		// Builds a throwaway inserter just to read the table name, which depends on the
		// application name.
		return createInserter().getTableNameMain();
	}

	@Override
	protected void preLoggerStart(final DataSource dataSource, final SQLServerDatabaseLogInserter inserter)
	{
		if (mAutocreateTables)
		{
			try
			{
				// Any failure is swallowed, so a missing table only shows up later as an insert
				// error in getLastError.
				createTablesIfNecessary(dataSource, inserter);
			}
			catch (Exception e)
			{
				// Fehler beim Anlegen der Tabellen werden ignoriert
			}
		}
	}

	private void createTablesIfNecessary(final DataSource dataSource, final SQLServerDatabaseLogInserter inserter)
			throws SQLException
	{
		final Connection connection = dataSource.getConnection();

		try
		{
			// Autocommit is turned off before table creation, so the inserter is expected to
			// commit its own changes.
			setAutocommitOff(connection);
			inserter.assureTablesExist(connection);
		}
		finally
		{
			connection.close();
		}
	}

	@Override
	protected SQLServerDatabaseLogInserter createInserter()
	{
		// The 50 is passed to the inserter as a fixed value; the application name must already be
		// set from the configuration.
		return new SQLServerDatabaseLogInserter(mApplicationName, 50);
	}

	@Override
	public DataSource getDataSource()
	{
		// Looked up once at start; a failed lookup is caught in start and leaves the appender
		// without a writer.
		return JNDIUtil.lookup(DataSource.class, mDataSourceJndi);
	}
}
