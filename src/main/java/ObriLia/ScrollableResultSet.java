package ObriLia;

import java.util.Hashtable;

/**
 * Result set whose rows come from a RowStore; with no store it reports zero rows and null values.
 */
class ScrollableResultSet extends ResultSetBase {
  private RowStore source;

  public ScrollableResultSet(DriverConnection config, ResultMeta meta, RowStore source) {
    super(config, meta);
    this.source = source;
  }

  @Override
  public void load(Hashtable<String, ColumnDefinition> tables) throws Exception {
    super.load(tables);
  }

  @Override
  public int getRowCount() {
    return (source != null) ? source.size() : 0;
  }

  @Override
  protected String fetchValue(int columnIndex) throws Exception {
    return (source != null) ?
        source.getValue(currentRow, columnIndex) : null;
  }

  /**
   * Swapping the store moves the cursor before the first row so reading restarts.
   */
  @Override
  void setSource(Object handle) throws Exception {
    if (source != null) {
    }

    source = (RowStore)handle;
    seek(-1);
  }
}
