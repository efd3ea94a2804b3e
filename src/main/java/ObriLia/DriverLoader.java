package ObriLia;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

/**
 * A JDBC driver loaded by its class name, which opens connections to the URLs it accepts.
 */
public class DriverLoader {
  private final Driver driver;

  private DriverLoader(Driver driver) {
    this.driver = driver;
  }

  /**
   * Instantiates the class through its no-argument constructor. A class that does not implement
   * java.sql.Driver fails here with ClassCastException.
   */
  public static DriverLoader load(String className) throws Exception {
    return new DriverLoader((Driver) Class.forName(className).getDeclaredConstructor().newInstance());
  }

  public Connection connect(String url, Properties properties) throws Exception {
    // Driver.connect returns null for a URL the driver does not handle, so null is turned into an
    // error instead of reaching the caller.
    Connection connection = driver.connect(url, properties);
    if (connection == null) {
      throw new ScriptException("DriverLoader", "The driver " + driver.getClass().getName() + " does not accept the URL " + url + ".");
    }
    return connection;
  }
}
