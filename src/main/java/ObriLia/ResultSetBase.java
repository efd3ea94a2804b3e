package ObriLia;

import java.util.Hashtable;

/**
 * The driver's result: columns, a cursor over rows (before the first row at -1), and the values of
 * the current row by column position (0-based), as text. A result over a row source (a page of
 * rows) reads its values there.
 */
abstract class ResultSetBase {
  protected final DriverConnection logger;
  protected final ResultMeta meta;
  /**
   * Null for a result holding its own rows. When set, values and meta come from this source.
   */
  protected final ResultSetBase source;
  protected int currentRow = -1;
  protected boolean closed;

  protected ResultSetBase(DriverConnection logger, ResultMeta meta) {
    this.logger = logger;
    this.meta = meta;
    this.source = null;
  }

  protected ResultSetBase(DriverConnection logger, RowSource source) {
    this.logger = logger;
    // Any RowSource that is not a ResultSetBase fails this cast.
    this.source = (ResultSetBase) source;
    // Shares the source's meta, so changes that load makes to the columns show in both.
    this.meta = this.source.meta;
  }

  public abstract int getRowCount() throws Exception;

  protected String fetchValue(int columnIndex) throws Exception {
    return source.getValue(columnIndex);
  }

  /** Puts another row source behind the result. */
  void setSource(Object handle) throws Exception {
    source.setSource(handle);
  }

  /** Moves to the row at the position (0-based; -1 is before the first); false past the rows. */
  public boolean relative(int row) throws Exception {
    // Clamped from -1 to the row count: with 5 rows, 9 seeks to 5 (past the last) and -3 to -1,
    // and only 0 to 4 return true.
    seek(Math.max(-1, Math.min(row, getRowCount())));
    return row >= 0 && row < getRowCount();
  }

  public boolean absolute(int row) throws Exception {
    // The same as relative: the row is a position, not an offset from the current row.
    return relative(row);
  }

  /** Told before each page of rows is fetched; a result holding all its rows fetches none. */
  public void addListener(Listener listener) {
  }

  public void setBufferCapacity(int capacity) throws Exception {
  }

  public int getBufferCapacity() throws Exception {
    return 0;
  }

  /** Goes back to the first rows kept in the buffer; false with no buffer. */
  public boolean rewindFromBuffer() throws Exception {
    return false;
  }

  /** Moves to the next page of rows; false when there is none. */
  public boolean nextRow() throws Exception {
    return false;
  }

  /** True when the rows come a page at a time. */
  public boolean isBuffered() {
    return false;
  }

  public ColumnInfo[] getColumns() throws Exception {
    return meta.getColumns();
  }

  public int getColumnCount() {
    return meta.getColumns().length;
  }

  /** Takes the types, sizes and nullability of the named columns from their definitions. */
  public void load(Hashtable<String, ColumnDefinition> columns) throws Exception {
    for (ColumnInfo column : meta.getColumns()) {
      // Columns without a definition under their exact name keep their type, size and nullability.
      ColumnDefinition definition = columns.get(column.getName());
      if (definition != null) {
        // The type must name a JDBCType in any case, such as varchar; any other name throws
        // IllegalArgumentException.
        column.setDataType(java.sql.JDBCType.valueOf(definition.type.toUpperCase()).getVendorTypeNumber());
        // A size that is not a number keeps the column's size.
        column.setColumnSize(PlatformUtils.toInt(definition.size, column.getColumnSize()));
        column.setNullable(definition.nullable);
      }
    }
  }

  public boolean next() throws Exception {
    // After the last row the cursor rests at the row count, past the end; a closed result keeps
    // its position.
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
    // With a source, the value is read there without checking this cursor's position.
    if (source != null) {
      return fetchValue(columnIndex);
    }
    // Before the first row (-1) or past the last, there is no value to read.
    if (currentRow < 0 || currentRow >= getRowCount()) {
      throw new ScriptException("ResultSet", "There is no current row.");
    }
    return fetchValue(columnIndex);
  }

  public void close() throws Exception {
    // Marks the result only; next returns false from then on.
    closed = true;
  }
}
