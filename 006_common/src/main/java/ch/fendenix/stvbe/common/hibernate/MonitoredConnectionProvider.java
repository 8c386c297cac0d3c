/*
 * Wraps each connection obtained from the injected data source in a JAMon monitoring proxy, so
 * that JAMon records statistics for the calls made through it.
 */
package ch.fendenix.stvbe.common.hibernate;

import com.jamonapi.proxy.MonProxyFactory;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.connection.ConnectionProvider;
import org.hibernate.ejb.connection.InjectedDataSourceConnectionProvider;

/**
 * Provider für Connections die von JAMon überwacht werden.
 */
public class MonitoredConnectionProvider extends InjectedDataSourceConnectionProvider implements ConnectionProvider {

	@Override
	public Connection getConnection() throws SQLException {

		final Connection con = super.getConnection();

		// Callers get the proxy rather than the raw connection.
		return MonProxyFactory.monitor(con);
	}
}
