/*
 * Provides data access for MariaDB. The constructor loads the driver class by name, wraps it in a
 * generic JDBC data access object and passes that object to register. Metadata requests are
 * delegated to the wrapper, and calls that are not supported raise a script error. acceptsUrl lets
 * a caller pick this class for connection strings that mention MariaDB or name the driver class.
 */
package ObriLia;

import java.util.HashMap;

public class MariaDBDataAccess extends DataAccessBase {
    /** Driver connection class name */
    public static final String CONNECTION_CLASS_NAME = "cdata.jdbc.mariadb.MariaDBConnection";

    /** Driver class name */
    public static final String DRIVER_CLASS_NAME = "cdata.jdbc.mariadb.MariaDBDriver";

    private JdbcDataAccess dataAccess;

    public MariaDBDataAccess(ConnectionContext context) {
        super(context);
        if (dataAccess == null) {
            // load the driver class
        	DriverLoader driverLoader;
            try {
                driverLoader = DriverLoader.load(DRIVER_CLASS_NAME);
            } catch (Exception e) {
                // A failure to load the driver becomes an unchecked exception, so an instance is
                // never built without a loaded driver.
                throw new RuntimeException("[MariaDB] Creating CDATAMariaDBDataAccess is failed.", e);
            }
            // create JDBC compatible DataAccess
            dataAccess = new JdbcDataAccess(context, "MariaDB", driverLoader);
            register(dataAccess);
        }
    }

    @Override
    protected String getProductName() {
        return "MariaDB";
    }

    @Override
    protected DriverLoader loadDriver(String connectionString, String schema, HashMap<String, String> options)
    throws Exception {
        return DriverLoader.load(DRIVER_CLASS_NAME);
    }

    @Override
    protected SwitchListener getMetaDataProvider() {
        // Depends on the constructor having set dataAccess.
        return dataAccess.getMetaDataProvider();
    }

    @Override
    protected String unsupportedMethod(HashMap<String, String> options)
    throws Exception {
        throw new ScriptException("MariaDB", "The CDatMariaDB could not invoked this method.");
    }

    public static boolean acceptsUrl(String connectionString) {
        // MariaDB向けのJDBC URLなら受付可能
        return (!PlatformUtils.isEmpty(connectionString)
                && (PlatformUtils.containsIgnoreCase(connectionString, "mariadb") || PlatformUtils.containsIgnoreCase(connectionString, DRIVER_CLASS_NAME)));
    }
}
