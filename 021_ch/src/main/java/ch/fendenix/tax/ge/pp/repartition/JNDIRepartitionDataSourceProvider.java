/*
 * Supplies the repartition DataSource through a JNDI lookup of the configured name under "java:/",
 * and asks for data-only initialization, so the tables must already exist.
 */
package ch.fendenix.tax.ge.pp.repartition;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Provider for {@link RepartitionDataSourceHolder}. Looks up the configured data source via JNDI.
 */
public class JNDIRepartitionDataSourceProvider implements RepartitionDataSourceProvider {

	@Override
	public DataSource getDataSource() throws SQLException {
		try {
			InitialContext initCtx = new InitialContext();
			return (DataSource) initCtx.lookup("java:/" + ApplicationConfig.getInstance().getDatasourceName());
		} catch (NamingException e) {
			// A failed lookup surfaces as an ApplicationException, not as the declared
			// SQLException.
			throw new ApplicationException("naming exception", e);
		}
	}

	@Override
	public InitializationMode getInitializationMode() {
		return InitializationMode.DATA;
	}
}
