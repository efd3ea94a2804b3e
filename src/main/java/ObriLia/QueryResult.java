package ObriLia;

/**
 * Rows read one at a time: the column names, and the values of the current row by position.
 */
public interface QueryResult {
  boolean next() throws ScriptException;

  String[] getColumnNames();

  /** The position of the named column, or -1. */
  int indexOf(String name);

  boolean hasValue(int index);

  String getValue(int index);

  /** The java.sql.Types type of the column's values. */
  int getType(int index);

  void close();

  /** The result's columns, in the order of the values. */
  ColumnInfo[] getColumns();

  default int getColumnCount() {
    return getColumnNames().length;
  }

  /** The value of the column as the java.sql.Types type: text for VARCHAR (12). */
  default Object getValue(int index, int sqlType) {
    // Any other type converts the text through TypedValue; for example, Types.INTEGER (4) yields
    // TypedValue's value for that type.
    return sqlType == java.sql.Types.VARCHAR ? getValue(index) : new TypedValue(getValue(index), sqlType, null).getValue();
  }

  /** The rows a write changed; -1 for a query. */
  default int getAffectedRows() {
    // A result that writes rows overrides this with its count.
    return -1;
  }

  /** Runs a result that was prepared to run later; a result whose rows are ready does nothing. */
  default void run(RunOptions options) throws ScriptException {
  }

  /** Tells the listener of the result's progress. */
  default void setListener(Listener listener) {
  }
}
