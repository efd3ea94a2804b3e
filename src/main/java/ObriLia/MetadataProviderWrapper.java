package ObriLia;

import java.util.Hashtable;

/**
 * Base of a data provider that stands in front of another one: it keeps the connection and the
 * delegate, and passes table schemas, tables and columns, the cursor sink and the statements it
 * prepares and runs on to the delegate. With no delegate it knows no tables and has no cursor sink.
 */
public abstract class MetadataProviderWrapper implements SwitchListener {
  protected final DriverConnection connection;
  protected final SwitchListener delegate;

  protected MetadataProviderWrapper(DriverConnection connection, SwitchListener delegate) {
    this.connection = connection;
    this.delegate = delegate;
  }

  @Override
  public Hashtable<String, TableSchema> getTableSchemas(SqlNode node) throws ScriptException {
    // Without a delegate the lookups answer empty: no schemas, tables, columns or cursor sink.
    return delegate != null ? delegate.getTableSchemas(node) : new Hashtable<String, TableSchema>();
  }

  @Override
  public CursorSink getCursorSink() {
    return delegate != null ? delegate.getCursorSink() : null;
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
    return delegate != null ? delegate.getTables(catalog, schema, table, tableTypes) : new TableInfo[0];
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    return delegate != null ? delegate.getColumns(catalog, schema, table) : new ColumnInfo[0];
  }

  @Override
  public SwitchListener getNext() {
    // Null when there is no delegate, which ends the chain.
    return delegate;
  }

  @Override
  public Cursor prepare(StatementRequest request) throws ScriptException {
    // Unlike the lookups above, prepare and run have no fallback, so they require a delegate.
    return delegate.prepare(request);
  }

  @Override
  public QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException {
    return delegate.run(cursor, params, flags);
  }
}
