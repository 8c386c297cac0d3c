/*
 * Looks up the main and the import JNDI data sources by configured name, and wraps lookup failures
 * in ApplicationException, which must be unchecked because neither method declares it.
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public final class DAOUtil {

	public static final String JNDI_PREFIX = "java:/";

	private DAOUtil() {
		// utility
	}

	public static DataSource getDataSource() {
		try {
			InitialContext initCtx = new InitialContext();
			// Each call builds a fresh context and reads the name again, so a configured name N
			// resolves to java:/N. A bound object that is not a DataSource fails the cast.
			return (DataSource) initCtx.lookup(JNDI_PREFIX + ApplicationConfig.getInstance().getDatasourceName());
		} catch (NamingException e) {
			throw new ApplicationException("naming exception", e);
		}
		
	}

	public static DataSource getDataSourceImport() {
		try {
			InitialContext initCtx = new InitialContext();
			// Same lookup as getDataSource, but it uses the configured import data source name.
			return (DataSource) initCtx.lookup(JNDI_PREFIX + ApplicationConfig.getInstance().getDatasourceImportName());
		} catch (NamingException e) {
			throw new ApplicationException("naming exception", e);
		}
		
	}
}
