package ch.fendenix.tax.ge.pp.repartition;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Provides a {@link DataSource} object for use by the {@link RepartitionDataSourceHolder}.
 * For run-time environments with enterprise capabilities, this will be a JNDI lookup.
 */
public interface RepartitionDataSourceProvider {

	/**
	 * Called once per JVM by the holder; the returned instance is cached there.
	 */
	DataSource getDataSource() throws SQLException;

	/**
	 * Returns whether the repartition tables must be initialized when the DataSource is
	 * created the first time.
	 */
	InitializationMode getInitializationMode();


	/**
	 * The holder deletes all rows before loading for both DATA and SCHEMA_AND_DATA;
	 * SCHEMA_AND_DATA fails if the tables already exist.
	 */
	enum InitializationMode {
		/**
		 * No initialization.
		 */
		NONE,

		/**
		 * Initialization of just the data; existing rows are deleted first.
		 */
		DATA,

		/**
		 * Initialization of the table schema and data.
		 */
		SCHEMA_AND_DATA;

	}
}
