package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIBeanMonitorData;
import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorData;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;
import ch.fenvolix.ste.gaininsight.agent.GIThreadMonitorStack;
import ch.fenvolix.ste.statistics.timing.PausableNanoWallTimer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents one database for a Fibre agent.
 */
public class GIDatabase implements Serializable {
	
	/** Name of open connection */
	public static final String TYPE_OPENCONNECTION = "dbOpenConnection";
	/** Name of close connection */
	public static final String TYPE_CLOSECONNECTION = "dbCloseConnection";
	/** Name of commit */
	public static final String TYPE_COMMIT = "dbCommit";
	/** Name of rollback */
	public static final String TYPE_ROLLBACK = "dbRollback";
	/** Name of sql statement */
	public static final String TYPE_SQLSTATEMENT = "dbSql";
	/** Name of execute batch */
	public static final String TYPE_EXECUTEBATCH = "dbExecuteBatch";
	/** Name of stored procecdure */
	public static final String TYPE_STOREDPROCEDURE = "dbStoredProcedure";
	/** Name of fetch */
	public static final String TYPE_FETCH = "dbFetch";
	
	/** An unmodifiable copy of all database types. */
	public static final Set<String> DATABASE_TYPES;
	static {
		// Collects every database monitor type so callers can test membership in one set; extend
		// it when a new TYPE_ constant is added.
		Set<String> s = new HashSet<>();
		s.add(TYPE_CLOSECONNECTION);
		s.add(TYPE_COMMIT);
		s.add(TYPE_EXECUTEBATCH);
		s.add(TYPE_FETCH);
		s.add(TYPE_OPENCONNECTION);
		s.add(TYPE_ROLLBACK);
		s.add(TYPE_SQLSTATEMENT);
		s.add(TYPE_STOREDPROCEDURE);
		DATABASE_TYPES = Collections.unmodifiableSet(s);
	}
	
	/** Name of db */
	public static final String DATABASE = "database";
	/** Evaluates whether the database is external ("true") or not ("false"). */
	public static final String DATABASE_IS_EXTERNAL = "databaseExternal";
	/** Name of connection id */
	public static final String CONNECTIONID = "connection";
	/** Name of sql */
	public static final String SQL = "sql";
	/** Name of sqlcode */
	public static final String SQLCODE = "sqlCode";
	/** Name of error */
	public static final String ERROR = "error";
	
	/** Name of the parameters of an sql-statement */
	public static final String PARAMETER = "parameter";
	/** Batched or not */
	public static final String BATCHED = "batched";
	
	/** Key for the value of {@code count} in fetches */
	public static final String FETCHCOUNT = "count";
	
	private static final long serialVersionUID = 1L;
	private final String mDbName;
	private final boolean mExternal;
	
	/**
	 * Public constructor for a database.
	 * @param databaseName The name of the database.
	 * @param external Set to {@code true} if the database is not part of this application or system.
	 */
	public GIDatabase(String databaseName, boolean external) {
		mDbName = databaseName;
		mExternal = external;
	}
	
	/**
	 * Create a monitor with the given type.
	 * @param type the type of the monitor to create.
	 * @param connectionId the name or id of the connection
	 * @return A monitor with the given type, not yet started nor done.
	 */
	protected GIMonitor createMonitor(String type, String connectionId) {
		// The monitor is pushed on the current thread at wrap time; it is only started when the
		// wrapped SqlCallable runs.
		GIMonitor m = GIThreadMonitorStack.pushMonitor(type, true);
		m.setValue(DATABASE, mDbName);
		// Stored as the string "true" or "false".
		m.setValue(DATABASE_IS_EXTERNAL, String.valueOf(mExternal));
		m.setValue(CONNECTIONID, connectionId);
		return m;
	}
	
	/**
	 * Wrap an open connection call. This method registers this as a 
	 * database call and returns a new {@link GIDatabaseConnection}.
	 * 
	 * @param connectionId the id of the open connection.
	 * @param callable the callable to provide the connection.
	 * @return the connection.
	 */
	public SqlCallable<GIDatabaseConnection> asOpenConnection(final String connectionId, final SqlCallable<Connection> callable) {
		GIMonitor m = createMonitor(TYPE_OPENCONNECTION, connectionId);
		// The open-connection monitor covers only obtaining the connection; the
		// GIDatabaseConnection is built after the call succeeds, inside the monitor.
		return wrapSqlAction(m, new SqlCallable<GIDatabaseConnection>() {
			
			@Override
			public GIDatabaseConnection call() throws SQLException {
				Connection con = callable.call();
				return new GIDatabaseConnection(con, connectionId);
			}
		});
	}
	
	/**
	 * This class represents a connection that was obtained from this database.
	 */
	public class GIDatabaseConnection {
		private final Connection mConnection;
		private final String mConnectionId;
		/**
		 * Create a new "monitored" connection from a connection.
		 * @param connection the new connection (whatever way it is created).
		 * @param connectionId the name or id of the connection.
		 */
		public GIDatabaseConnection(Connection connection, String connectionId) {
			mConnection = connection;
			mConnectionId = connectionId;
		}

		/**
		 * Obtain the connection to the database.
		 * Be sure to close the connection.
		 * @return the connection.
		 */
		public Connection getConnection() {
			return mConnection;
		}
		
		/**
		 * Wraps sql statements into monitoring context.
		 * @param sql The sql command.
		 * @param batched {@code true} if the sql-command is "inside" a batch;
		 * 		otherwise {@code false}.
		 * @param parameters The parameters of the sql statement (or {@code null})
		 * @param callable The Sql Statement (SELECT, DELETE, CREATE, UPDATE, TRUNCATE).
		 * @return A modified version of the wrapped callable, that reports
		 * 		the call to the monitoring. 
		 */
		public <T> SqlCallable<T> asSqlStatement(String sql, boolean batched, String[] parameters, SqlCallable<T> callable) {
			return asSqlCallable(sql, batched, parameters, callable, TYPE_SQLSTATEMENT);
		}
		
		/**
		 * Wraps stored procedure calls into monitoring context.
		 * @param sql The sql command.
		 * @param batched {@code true} if the sql-command is "inside" a batch;
		 * 		otherwise {@code false}.
		 * @param parameters The parameters of the sql statement (or {@code null})
		 * @param callable The stored procedure call.
		 * @return A modified version of the wrapped callable, that reports
		 * 		the call to the monitoring. 
		 */
		public <T> SqlCallable<T> asStoredProcedure(String sql, boolean batched, String[] parameters, SqlCallable<T> callable) {
			return asSqlCallable(sql, batched, parameters, callable, TYPE_STOREDPROCEDURE);
		}
		
		private <T> SqlCallable<T> asSqlCallable(String sql, boolean batched, String[] parameters, SqlCallable<T> callable, String type) {
			// The sql, batched flag and parameters are set before the monitor is started, so they
			// are present even if the call fails.
			GIMonitor m = createMonitor(type);
			m.setValue(SQL, sql);
			m.setValue(BATCHED, Boolean.toString(batched));
			setParametersOnMonitor(m, parameters);
			return wrapSqlAction(m, callable);
		}

		/**
		 * Each parameter is stored under its own key, e.g. index 0 and 2 give "parameter0" and
		 * "parameter2".
		 */
		private void setParametersOnMonitor(GIMonitor m, String[] parameters) {
			if (parameters != null) {
				for (int i = 0; i < parameters.length; i++) {
					String p = parameters[i];
					if (p == null) {
						// NB: This is no standard SQL... it should be SQL NULL, not the 
						// string "null".
						p = "null";
					}
					// Limits each value to 255 characters, abbreviated with an ellipsis; a
					// 300-character value becomes the first 252 plus "...".
					p = StringUtils.abbreviate(p, 255);
					m.setValue(PARAMETER + i, p);
				}
			}
		}
		
		/**
		 * Wraps calls to statement.executeBatch();
		 * You have to register the batch itself as well as all the SQL commands inside
		 * the batch where possible.
		 * @param callable
		 * @return A modified version of the wrapped callable, that reports
		 * 		the call to the monitoring. 
		 */
		public <T> SqlCallable<T> asExecuteBatch(SqlCallable<T> callable) {
			GIMonitor m = createMonitor(TYPE_EXECUTEBATCH);
			return wrapSqlAction(m, callable);
		}
		
		/**
		 * Wrap commit calls.
		 * @param callable
		 * @return A modified version of the wrapped callable, that reports
		 * 		the call to the monitoring. 
		 */
		public <T> SqlCallable<T> asCommit(SqlCallable<T> callable) {
			GIMonitor m = createMonitor(TYPE_COMMIT);
			return wrapSqlAction(m, callable);
		}
		
		/**
		 * Wrap rollback calls.
		 * @param callable
		 * @return A modified version of the wrapped callable, that reports
		 * 		the call to the monitoring. 
		 */
		public <T> SqlCallable<T> asRollback(SqlCallable<T> callable) {
			GIMonitor m = createMonitor(TYPE_ROLLBACK);
			return wrapSqlAction(m, callable);
		}
		
		/**
		 * Make a new fetch object.
		 * @return The new fetch object, ready for work.
		 */
		public GIFetch makeFetch() {
			return new GIFetch();
		}
		
		/**
		 * This class represents row fetches during the execution of a SQL statement.
		 */
		public class GIFetch {
			private final long mStartTime;
			private final AtomicLong mCount = new AtomicLong();
			/**
			 * Timer is paused between executions, so only time inside execute counts, not time
			 * between fetches.
			 */
			private final PausableNanoWallTimer mTimer = new PausableNanoWallTimer(true);
			private boolean mClosed;
			/**
			 * Constructor to start the timer.
			 */
			protected GIFetch() {
				mStartTime = System.currentTimeMillis();
			}
			/**
			 * Run this action with this fetch.
			 * @param callable the action in the context of this fetch.
			 * @return the result of callable.call()
			 * @throws SQLException 
			 */
			public synchronized <T> T execute(SqlCallable<T> callable) throws SQLException {
				// Counts every execute call, including ones that throw.
				mCount.incrementAndGet();
				mTimer.resume();
				try {
					return callable.call();
				} finally {
					// Paused in finally so a failing fetch cannot leave the timer running.
					mTimer.pause();
				}
			}
			
			/**
			 * Closes this fetch object: Reports an additional {@code GIDatabase#TYPE_FETCH}
			 */
			public synchronized void close() {
				/// Check that we don't execute this more than once.
				if (mClosed) {
					return;
				}
				mClosed = true;
				
				// Read under the same lock as execute, so no fetch is in progress while the report
				// is built.
				long count = mCount.get();
				
				// A fetch object that never executed produces no report, but is still marked
				// closed.
				if (count == 0) {
					// supress
					return;
				}
				
				Map<String,String> values = new HashMap<>();
				values.put(CONNECTIONID, mConnectionId);
				values.put(DATABASE, mDbName);
				values.put(DATABASE_IS_EXTERNAL, String.valueOf(mExternal));
				values.put(FETCHCOUNT, String.valueOf(count));
				
				// The fetch is attached to whatever monitor is current on the thread calling
				// close, not where the fetch was created.
				GIMonitorData parent = GIThreadMonitorStack.currentMonitor();
				
				// Reported as already finished data with the start time from construction and the
				// accumulated timer total.
				GIMonitorData data = new GIBeanMonitorData(parent, TYPE_FETCH, mStartTime, mTimer.take(), values);
				GIMonitorManager.reportSpecial(data);
			}
		}

		/**
		 * Wrap close calls.
		 * @param callable
		 * @return A modified version of the wrapped callable, that reports
		 * 		the call to the monitoring. 
		 */
		public SqlCallable<Void> asClose(SqlCallable<Void> callable) {
			GIMonitor m = createMonitor(TYPE_CLOSECONNECTION);
			return wrapSqlAction(m, callable);
		}
		
		/**
		 * Shorthand that supplies this connection's id to the outer database's monitor factory.
		 */
		private GIMonitor createMonitor(String type) {
			return GIDatabase.this.createMonitor(type, mConnectionId);
		}
		
	};
	
	
	/**
	 * Wrap an action into some context.
	 * Calling this method is analog to calling
	 * {@code WrappingUtils.wrapCallableWithExceptionHandler(m, action, GIDatabase.ERROR))}
	 * except that if you pass an SQLException in, the exception is put into GIDatabase#SQLCODE 
	 * instead of GIDatabase#ERROR. (This does NOT apply to e.g. RuntimeSQLExceptions).
	 * @param m The contect to wrap the action in.
	 * @param action the action to wrap in a monitor.
	 * @return The wrapped action (which may behave differently than {@code action}).
	 */
	protected <T> SqlCallable<T> wrapSqlAction(GIMonitor m, SqlCallable<T> action) {
		return new SqlCallableWrapper<T>(m, action);
	}

	/**
	 * This just helps us to catch SQLExceptions and put that into SQLCODE.
	 */
	private static class SqlCallableWrapper<R> implements SqlCallable<R> {
		private final SqlCallable<R> mWrapped;
		private GIMonitor mMonitor;

		public SqlCallableWrapper(GIMonitor m, SqlCallable<R> wrapped) {
			mMonitor = m;
			mWrapped = wrapped;
		}

		@Override
		public R call() throws SQLException {
			mMonitor.start();
			try {
				R value = mWrapped.call();
				// "0" records success in SQLCODE.
				mMonitor.setValue(GIDatabase.SQLCODE, "0");
				return value;
			} catch (SQLException e) {
				// Uses the vendor error code of the SQLException; the exception is rethrown
				// unchanged.
				mMonitor.setValue(GIDatabase.SQLCODE, String.valueOf(e.getErrorCode()));
				throw e;
			} catch (RuntimeException e) {
				mMonitor.setValue(GIDatabase.ERROR, Utils.makeErrorFromException(e));
				throw e;
			} catch (Error e) {
				mMonitor.setValue(GIDatabase.ERROR, Utils.makeErrorFromException(e));
				throw e;
			} catch (Exception e) {
				mMonitor.setValue(GIDatabase.ERROR, Utils.makeErrorFromException(e));
				throw new RuntimeException(e);
			} finally {
				// Done runs on every path, after SQLCODE or ERROR has been set.
				mMonitor.done();
			}
		}
		
	}
	
	/**
	 * An SQL callable.
	 * @param <R> the return type.
	 */
	public interface SqlCallable<R> {
		/**
		 * Whatever this callable wants to do.
		 * @return The return value of this callable (which may be void, whatever that means).
		 * @throws SQLException an exception that will be interpreted by the Fibre wrapper.
		 */
		public R call() throws SQLException;
	}
}
