package ObriLia;

import java.util.Hashtable;

/**
 * The driver's result: columns, a cursor over rows (before the first row at -1), and the values of
 * the current row by column position (0-based), as text.
 */
abstract class ResultSetBase {
  protected final DriverConnection logger;
  protected final ResultMeta meta;
  protected int currentRow = -1;
  protected boolean closed;

  protected ResultSetBase(DriverConnection logger, ResultMeta meta) {
    this.logger = logger;
    this.meta = meta;
  }

  public abstract int getRowCount() throws Exception;

  protected abstract String fetchValue(int columnIndex) throws Exception;

  /** Puts another row source behind the result. */
  abstract void setSource(Object handle) throws Exception;

  public ColumnInfo[] getColumns() throws Exception {
    return meta.getColumns();
  }

  public int getColumnCount() {
    return meta.getColumns().length;
  }

  /** Takes the types, sizes and nullability of the named columns from their definitions. */
  public void load(Hashtable<String, ColumnDefinition> columns) throws Exception {
    for (ColumnInfo column : meta.getColumns()) {
      ColumnDefinition definition = columns.get(column.getName());
      if (definition != null) {
        column.setDataType(definition.type);
        column.setColumnSize(definition.size);
        column.setNullable(definition.nullable);
      }
    }
  }

  public boolean next() throws Exception {
    if (closed || currentRow + 1 >= getRowCount()) {
      currentRow = closed ? currentRow : getRowCount();
      return false;
    }
    currentRow++;
    return true;
  }

  public int getPosition() throws Exception {
    return currentRow;
  }

  /** Moves to the row (-1 is before the first). */
  protected void seek(int row) {
    currentRow = row;
  }

  public String getValue(int columnIndex) throws Exception {
    if (currentRow < 0 || currentRow >= getRowCount()) {
      throw new ScriptException("ResultSet", "There is no current row.");
    }
    return fetchValue(columnIndex);
  }

  public void close() throws Exception {
    closed = true;
  }
}
