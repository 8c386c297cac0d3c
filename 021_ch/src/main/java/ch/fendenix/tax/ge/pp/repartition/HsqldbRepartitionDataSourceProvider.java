package ch.fendenix.tax.ge.pp.repartition;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.hsqldb.jdbc.JDBCDataSource;

/**
 * Provider for {@link RepartitionDataSourceHolder} in the desktop application: an in-memory HSQLDB
 * database, created empty on each start and filled from the bundled tables.
 */
public class HsqldbRepartitionDataSourceProvider implements RepartitionDataSourceProvider {

	@Override
	public DataSource getDataSource() throws SQLException {
		// Data sources with this same mem URL share one database within the JVM.
		JDBCDataSource dataSource = new JDBCDataSource();
		// The column definitions of the bundled tables use Oracle types (NUMBER, CHAR(1) flags).
		dataSource.setUrl("jdbc:hsqldb:mem:repartition;sql.syntax_ora=true");
		dataSource.setUser("sa");
		dataSource.setPassword("");
		return dataSource;
	}

	@Override
	public InitializationMode getInitializationMode() {
		// The in-memory database holds no tables yet.
		return InitializationMode.SCHEMA_AND_DATA;
	}
}
