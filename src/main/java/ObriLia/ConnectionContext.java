package ObriLia;

/**
 * The connection a data access serves, and the connection string (JDBC URL) of the database it
 * reaches.
 */
public class ConnectionContext {
  private final DriverConnection connection;
  private final String connectionString;

  /**
   * Both values are kept as given; neither is checked.
   */
  public ConnectionContext(DriverConnection connection, String connectionString) {
    this.connection = connection;
    this.connectionString = connectionString;
  }

  public DriverConnection getConnection() {
    return connection;
  }

  public String getConnectionString() {
    return connectionString;
  }
}
