package ObriLia;

import java.io.File;

/**
 * The local database of a connection: a SQLite file (metadata.db) in the CacheLocation folder, or
 * in the system's temporary folder when that folder does not exist.
 */
public class CacheManager {
  private final DriverConnection connection;

  public CacheManager(DriverConnection connection) {
    this.connection = connection;
  }

  /** A data provider over the local database. */
  public SwitchListener connect() throws Exception {
    String folder = connection.getProperty("CacheLocation");
    folder = folder != null && new File(folder).isDirectory() ? folder : System.getProperty("java.io.tmpdir");
    String url = "jdbc:sqlite:" + new File(folder, "metadata.db").getPath();
    return new JdbcDataAccess(new ConnectionContext(connection, url), "SQLite", DriverLoader.load("org.sqlite.JDBC"));
  }
}
