// Stand-in: a small replacement for the JDBC driver class that MariaDBDataAccess.DRIVER_CLASS_NAME
// names, which no registry serves. It hands every call on to mariadb-java-client (org.mariadb.jdbc.Driver).
package cdata.jdbc.mariadb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/** The JDBC driver of the cache database (MariaDB): each call goes to mariadb-java-client's driver. */
public class MariaDBDriver implements Driver {
    /**
     * Version numbers and accepted URLs here are mariadb-java-client's own.
     */
    private final Driver driver = new org.mariadb.jdbc.Driver();

    public MariaDBDriver() {
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return driver.connect(url, info);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return driver.acceptsURL(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return driver.getPropertyInfo(url, info);
    }

    @Override
    public int getMajorVersion() {
        return driver.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return driver.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return driver.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return driver.getParentLogger();
    }
}
