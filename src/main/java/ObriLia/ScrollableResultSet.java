package ObriLia;

import java.util.Hashtable;

/**
 * Result set whose rows come from a RowStore; with no store it reports zero rows and null values.
 * As a row source it holds one page of a paged result.
 */
class ScrollableResultSet extends ResultSetBase implements RowSource {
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

  @Override
  public Object getCurrentRow() {
    return source;
  }

  @Override
  public void setCurrent(Object page) throws Exception {
    setSource(page);
  }

  /** Puts the items of a page in place, a row an item, the values under the columns' names. */
  @Override
  public void addRow(Object page) throws Exception {
    RowStore store = new RowStore();
    ColumnInfo[] columns = getColumns();
    for (Object o : (java.util.List<?>) page) {
      String[] row = new String[columns.length];
      for (int i = 0; i < row.length; i++) {
        row[i] = ((Item) o).getValue(columns[i].getAlias());
      }
      store.add(row);
    }
    setSource(store);
  }
}
