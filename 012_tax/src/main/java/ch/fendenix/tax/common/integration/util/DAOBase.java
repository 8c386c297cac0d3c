package ch.fendenix.tax.common.integration.util;

import ch.fendenix.tax.common.integration.util.failure.StorageException;

import com.jamonapi.proxy.MonProxyFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basis abstrakte Klasse fuer alle DAOs, open close fuer eine Connection and Convenience Methoden bereitstellen
 *
 */
public abstract class DAOBase {

	private static final Logger LOG = LoggerFactory.getLogger(DAOBase.class);

	private DataSource ds;

	private Connection con;

	/**
	 * Creates a DAO that retrieves open/close connections from a datasource.
	 *
	 * @param ds "JNDI" datasource
	 */
	public DAOBase(DataSource ds) {
		setDataSource(ds);
	}

	/**
	 * Default constructor, assumes you will set the connection or a datasource before
	 */
	protected DAOBase() {
	}

	/**
	 * Creates a DAO working on a single transactional connection.
	 *
	 * @param con existing "JDBC" connection
	 */
	public DAOBase(Connection con) {
		setConnection(con);
	}

	/**
	 * Allows to set the connection manually, for example if the constructor was called without parameter.
	 *
	 * @param con "JDBC" connection to set for use. If not NULL than this connection will be used, ignoring set
	 * datasources.
	 */
	protected void setConnection(Connection con) {
		this.con = con;
	}

	/**
	 * Allows to set the datasource manually, for example if the constructor was called without parameter.
	 *
	 * @param ds "JNDI" datasource to set for use
	 */
	protected void setDataSource(DataSource ds) {
		this.ds = ds;
	}

	/**
	 * Retrieves a new SQLCall instance
	 *
	 * @param statement sql
	 */
	@SuppressFBWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
		justification = "Kann nicht von aussen aufgerufen werden")
	protected SQLCall getSQLCall(String statement) throws StorageException {
		try {
			// A connection passed in from outside is reused as long as it is open; a closed one is
			// replaced from the datasource.
			if (con != null && !con.isClosed()) {
				return new SQLCall(con, statement);
			}

			// The new connection is kept in the field so later calls share it until
			// closeConnection releases it; a null datasource here throws a NullPointerException
			// rather than a StorageException.
			con = MonProxyFactory.monitor(ds.getConnection());
			return new SQLCall(con, statement);
		} catch (SQLException e) {
			throw new StorageException("SQL Exception while fetching the database connection", e);
		}
	}

	/**
	 * Retrieves the set connection, or a new one from the datasource
	 */
	protected Connection getConnection() {
		// A connection obtained here is not stored, so closeConnection will not close it and the
		// caller owns it.
		if (con != null) {
			return con;
		}
		try {
			return MonProxyFactory.monitor(ds.getConnection());
		} catch (SQLException e) {
			LOG.error("Could not get connection", e);
		}
		// Callers get null instead of an exception when the datasource fails.
		return null;
	}

	/**
	 * Closes the Connection, if it was obtained from a datasource
	 */
	protected void closeConnection() {
		try {
			// Only closes when a datasource is set, so a connection supplied through the
			// constructor is left to its owner.
			if (con != null && ds != null) {
				con.close();
				con = null;
			}
		} catch (SQLException e) {
			LOG.error("Could not close connection", e);
		}
	}

	/**
	 * Closes the connection if neccessary. Let's you sleep safe and not swamp our databse connections!
	 */
	@Override
	protected void finalize() throws Throwable {
		// The connection is closed only if a datasource exists, because closeConnection skips
		// externally supplied connections.
		if (this.con != null && this.con.isClosed() == false) {
			LOG.warn(this + ": Closing a connection for you. Please ensure to close them yourself!");
			closeConnection();
		}
		super.finalize();
	}

	/**
	 * Retrieves the datasource for manual use
	 */
	protected DataSource getDataSource() {
		return ds;
	}
}
