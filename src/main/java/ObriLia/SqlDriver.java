/*
 * Driver class that registers an instance of itself when the class is loaded and reports
 * DRIVER_NAME as its name.
 */
package ObriLia;

public class SqlDriver extends DriverBase {
  /**
   * The driver name.
   */
  public static final String DRIVER_NAME = "cdata.jdbc.sql.SQLDriver";

  static {
    register(new SqlDriver());
  }

  public SqlDriver() {
    super.setDriverName(DRIVER_NAME);
  }

  @Override
  public String getDriverName() {
    return DRIVER_NAME;
  }

  @Override
  protected DriverHandle createDriver() {
    // Each call yields a new instance, separate from the one registered at load time.
    return new SqlDriver();
  }
}
