package ObriLia;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The data access of a database product that a JDBC driver reaches (a cache database such as
 * MariaDB): a subclass loads the product's driver and registers the JDBC data access over it, and
 * every data provider call is handed on to that registered access.
 */
public abstract class DataAccessBase implements SwitchListener {
  protected final ConnectionContext context;
  /**
   * Null until register is called, so register must come before any handed-on call.
   */
  private SwitchListener registered;

  protected DataAccessBase(ConnectionContext context) {
    this.context = context;
  }

  /** Sets the data access that the calls are handed on to. */
  protected void register(SwitchListener dataAccess) {
    // A later call replaces the access set earlier.
    registered = dataAccess;
  }

  protected abstract String getProductName();

  /** Loads the product's JDBC driver for the connection string. */
  protected abstract DriverLoader loadDriver(String connectionString, String schema, HashMap<String, String> options) throws Exception;

  /** The provider of the database's tables and columns. */
  protected abstract SwitchListener getMetaDataProvider();

  /** Refuses a call the product does not take. */
  protected abstract String unsupportedMethod(HashMap<String, String> options) throws Exception;

  @Override
  public Hashtable<String, TableSchema> getTableSchemas(SqlNode node) throws ScriptException {
    return registered.getTableSchemas(node);
  }

  @Override
  public CursorSink getCursorSink() {
    return registered.getCursorSink();
  }

  @Override
  public SwitchListener getNext() {
    // The registered access's next stage, not this object.
    return registered.getNext();
  }

  @Override
  public Cursor prepare(StatementRequest request) throws ScriptException {
    return registered.prepare(request);
  }

  @Override
  public QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException {
    return registered.run(cursor, params, flags);
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
    // Table and column metadata come from getMetaDataProvider(), which need not be the registered
    // access.
    return getMetaDataProvider().getTables(catalog, schema, table, tableTypes);
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    return getMetaDataProvider().getColumns(catalog, schema, table);
  }

  @Override
  public void disconnect() throws Exception {
    // Only the registered access is disconnected; the metadata provider is not told.
    registered.disconnect();
  }
}
