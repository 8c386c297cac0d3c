package ch.fendenix.tax.common.integration.util;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The MariaDB database of the server-side tests: .ci/run starts MariaDB on this machine and creates
 * the database taxtest with the user tax; -Dtax.test.db.url, -Dtax.test.db.user and
 * -Dtax.test.db.password point the tests at another one.
 */
public final class TestDatabase {

    /**
     * These constants are read once, when the class is loaded. The -D options must therefore be
     * given at JVM start.
     */
    public static final String URL = System.getProperty("tax.test.db.url", "jdbc:mariadb://localhost:3306/taxtest");

    public static final String USER = System.getProperty("tax.test.db.user", "tax");

    public static final String PASSWORD = System.getProperty("tax.test.db.password", "tax");

    private TestDatabase() {
    }

    /**
     * Each call builds a new data source from the constants above.
     */
    public static DataSource dataSource() throws SQLException {
        MariaDbDataSource ds = new MariaDbDataSource(URL);
        ds.setUser(USER);
        ds.setPassword(PASSWORD);
        return ds;
    }
}
