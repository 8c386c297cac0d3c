package ch.fendenix.tax.ge.pp.repartition;

import au.com.bytecode.opencsv.CSVReader;

import ch.fendenix.tax.ge.pp.utils.InternalFailureException;
import ch.fendenix.tax.ge.pp.utils.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes care of retrieving/creating the {@link DataSource} and populating it with data
 * from the bundled tables.
 */
public final class RepartitionDataSourceHolder {
	/**
	 * Cached after the first successful call; all later calls on this JVM return the same instance
	 * without reloading.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(RepartitionDataSourceHolder.class);
	private static final RepartitionDataSourceProvider PROVIDER =
		ServiceFactory.getInstance().newRepartitionDataSourceProvider();

	private static DataSource dataSource;

	private RepartitionDataSourceHolder() {
		// Uninitializable.
	}

	/**
	 * Returns the {@link DataSource} instance. If no such instance exists yet on local JVM, it is
	 * created and according to {@link RepartitionDataSourceProvider#getInitializationMode()}
	 * also initialized with the column definitions and/or data.
	 *
	 * @return The data source, shared for all calls on JVM.
	 */
	public static synchronized DataSource getDataSource() throws SQLException {
		// The method is synchronized, so two first callers cannot both load the tables.
		DataSource ds = dataSource;
		if (ds == null) {
			ds = PROVIDER.getDataSource();
			// Provider and mode are fixed for the class lifetime, because PROVIDER is resolved
			// once when the class loads.
			final RepartitionDataSourceProvider.InitializationMode initMode = PROVIDER.getInitializationMode();
			boolean initializeSchema = false;

			switch (initMode) {
				case SCHEMA_AND_DATA:
					// Schema creation always comes together with data loading; there is no mode
					// that creates tables without filling them.
					initializeSchema = true;
					// Fallthrough intended!
				case DATA:
					initialize(ds, initializeSchema);
					break;

				case NONE:
					break;

				default:
					// With assertions disabled an unknown mode is silently treated like NONE and
					// the data source is still cached.
					assert false : "Unknown initialization mode: " + initMode;
			}

			// Only assigned after initialization succeeded, so a failed load is retried on the
			// next call.
			dataSource = ds;
		}
		return ds;
	}

	/**
	 * Loads the bundled CSV files into the tables.
	 */
	private static void initialize(DataSource ds, boolean initializeSchema) throws SQLException {
		// One connection serves both tables; it is closed even when loading fails.
		assert ds != null;

		final Connection con = ds.getConnection();
		long startTime = System.currentTimeMillis();

		try {
			// Order matters only if the schema has dependencies between the two tables; each table
			// is loaded independently.
			loadTable(con, "REPARTITION", "repart_source.csv", initializeSchema);
			loadTable(con, "REPARTITION_KEYS", "repart_keys.csv", initializeSchema);

			LOG.info("Populated repartition tables in {} ms.", System.currentTimeMillis() - startTime);
		} finally {
			closeQuietly(con);
		}
	}

	/** Primitive column types understood by the Table loader. */
	private enum ColType {
		/**
		 * Boolean value, converted from "V" or "X" to true, "F" to false, and the default value
		 * is false, effectively treating an empty value as false too.
		 */
		BOOLEAN,

		/**
		 * Arbitrary string, converted as is.
		 */
		TEXT,

		/**
		 * Number, which will always be an Integer.
		 */
		NUMBER;

		/**
		 * Checks run in this order because a header containing "VARCHAR" would otherwise also be
		 * tested later; "CHAR(1)" must win first, so a "VARCHAR(1)" header is read as BOOLEAN.
		 */
		private static ColType parseColType(String header) {
			if (header.contains("CHAR(1)")) {
				return BOOLEAN;
			}
			if (header.contains("VARCHAR")) {
				return TEXT;
			}
			if (header.contains("NUMBER")) {
				return NUMBER;
			}

			// This is an implementation error caused by a broken CSV file.
			throw new AssertionError("Cannot parse header type: " + header);
		}
	}

	/**
	 * Loads a table from the bundled CSV-file.
	 * @param tableName Name of the table to create, and prepare for queries.
	 * @param tableResPath Path to the resource to load, relative to this class.
	 * @param loadSchema If true, the table is created.
	 */
	private static void loadTable(Connection connection, String tableName, String tableResPath, boolean loadSchema) {
		// The first CSV line is the header: each cell is a full column definition such as a name
		// plus SQL type, used verbatim in CREATE TABLE.
		assert tableName != null && tableResPath != null;

		// Becomes null once the driver reports SUCCESS_NO_INFO, and stays null for the rest of the
		// table.
		Integer updateCount = 0;

		// A missing resource yields null here, which surfaces when the reader is first used and is
		// reported through the generic parse failure below.
		final InputStream in = RepartitionDataSourceHolder.class.getResourceAsStream(tableResPath);
		final InputStreamReader isr = new InputStreamReader(in, Charset.forName("UTF-8"));

		final CSVReader reader = new CSVReader(isr, ',', '"');
		String[] tokens;
		int lineNumber = 0;
		int colNumber = 0;

		Statement stmt = null;
		PreparedStatement insertStmt = null;
		// Only an initial capacity for the SQL builders; longer statements still grow as needed.
		int queryBufferSize = 2000;

		try {
			stmt = connection.createStatement();

			// An empty file returns null here, which fails with a NullPointerException wrapped as
			// a parse failure at position 1:0.
			tokens = reader.readNext();
			lineNumber++;
			ColType[] colTypes = new ColType[tokens.length];

			StringBuilder schema = loadSchema ? new StringBuilder(queryBufferSize) : null;
			StringBuilder insertTemplate = new StringBuilder(queryBufferSize);

			insertTemplate.append("INSERT INTO ").append(tableName).append(" VALUES(");

			if (schema != null) {
				schema.append("CREATE TABLE ").append(tableName).append("(");
			}

			for (colNumber = 0; colNumber < tokens.length; colNumber++) {
				String header = tokens[colNumber];

				if (colNumber != 0) {
					insertTemplate.append(",");
					if (schema != null) {
						schema.append(",");
					}
				}

				// Use this parameter in the insert template.
				insertTemplate.append("?");

				// Add the column to the schema.
				if (schema != null) {
					// The header cell goes straight into the DDL, so the CSV must be written in
					// the target database's SQL dialect.
					schema.append(header);
				}

				colTypes[colNumber] = ColType.parseColType(header);
			}

			if (schema != null) {
				schema.append(")");
				executeQuery(stmt, schema.toString());
			}

			insertTemplate.append(")");
			// Existing rows are always deleted before inserting, so reloading never duplicates
			// data.
			executeQuery(stmt, "DELETE FROM " + tableName);
			insertStmt = connection.prepareStatement(insertTemplate.toString());

			while ((tokens = reader.readNext()) != null) {
				lineNumber++;
				// A row with fewer cells than the header leaves the trailing parameters unset;
				// clearParameters below keeps them from leaking from the previous row.
				for (colNumber = 0; colNumber < tokens.length; colNumber++) {
					// A row with more cells than the header overruns colTypes and is reported with
					// its line and column.
					Object value = unmarshall(tokens[colNumber], colTypes[colNumber]);
					if (value != null) {
						// Replace the parameter with the value.
						insertStmt.setObject(colNumber + 1, value);
					} else {
						insertStmt.setNull(colNumber + 1, Types.NULL);
					}
				}

				// Each row is executed on its own; there is no batching or explicit transaction
				// here.
				updateCount = executeQuery(insertStmt, updateCount);
				insertStmt.clearParameters();
			}

			LOG.info("Table {} initialized (update count: {}).", tableName, updateCount != null ? updateCount : "unknown");
		} catch (IOException e) {
			// The I/O cause is not attached, only the message is kept.
			throw new InternalFailureException("I/O failure while reading bundled resource.");
		} catch (Exception e) {
			// Line is 1-based counting the header; column is the 0-based index of the failing
			// cell.
			throw new InternalFailureException(String.format(
				"Failed to parse bundled resource %s at position %d:%d: %s",
				tableResPath, lineNumber, colNumber, e.getMessage()), e);
		} finally {
			IOUtils.closeQuietly(reader);
			closeQuietly(stmt);
			closeQuietly(insertStmt);
		}
	}

	private static void closeQuietly(Statement stmt) {
		try {
			if (stmt != null) stmt.close();
		} catch (SQLException e) {
			// Ignore.
		}
	}

	private static void closeQuietly(Connection con) {
		try {
			if (con != null) con.close();
		} catch (SQLException e) {
			// Ignore.
		}
	}

	private static void executeQuery(Statement stmt, String sql) throws SQLException {
		// executeUpdate returns a row count, so this comparison only triggers for drivers
		// returning EXECUTE_FAILED (-3) here.
		if (Statement.EXECUTE_FAILED == stmt.executeUpdate(sql)) {
			throw new IllegalArgumentException("Failed to execute query: " + sql);
		}
	}

	/**
	 * Executes the insert/update statement. The update count is incremented when possible.
	 */
	private static Integer executeQuery(PreparedStatement stmt, Integer updateCount) throws SQLException {
		// Example: count 5 and a one-row insert returns 6; once null, it stays null.
		int code = stmt.executeUpdate();
		switch (code) {
			case Statement.EXECUTE_FAILED:
				throw new IllegalArgumentException("Failed to execute prepared statement.");
			case Statement.SUCCESS_NO_INFO:
				return null;
			default:
				return updateCount != null ? (updateCount + code) : null;
		}
	}

	/**
	 * Converts the text value to a Java value matching the given type. An empty value and type
	 * boolean is converted to false, other empty values are converted to null.
	 */
	private static Object unmarshall(String text, ColType type) {
		// An empty BOOLEAN cell becomes false; empty TEXT or NUMBER cells become SQL NULL.
		if (text.isEmpty()) {
			if (type == ColType.BOOLEAN) {
				return false;
			}
			return null;
		}

		switch (type) {
			case BOOLEAN:
				switch (text) {
					// "V" and "X" both mean true; any other non-empty text is rejected.
					case "V":
					case "X":
						return true;
					case "F":
						return false;
					default:
						throw new IllegalArgumentException("Not a boolean value: " + text);
				}

			case TEXT:
				return text;

			case NUMBER:
				// Values outside the int range or with decimals fail with NumberFormatException,
				// reported at the row and column.
				return Integer.valueOf(text);

			default:
				throw new AssertionError("Unknown enum member: " + type);
		}
	}
}
