package ObriLia;

import java.util.Hashtable;

/**
 * Base of a data provider that stands in front of another one: it keeps the connection and the
 * delegate, and passes table schemas and the cursor sink on to the delegate. With no delegate it
 * knows no tables and has no cursor sink.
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
    return delegate != null ? delegate.getTableSchemas(node) : new Hashtable<String, TableSchema>();
  }

  @Override
  public CursorSink getCursorSink() {
    return delegate != null ? delegate.getCursorSink() : null;
  }
}
