package ObriLia;

/**
 * What a running statement exchanges with its caller: the rows it writes in bulk, and the columns
 * and rows of its results.
 */
public interface CursorSink {
  /** The rows to write to the table. */
  QueryResult openCursor(QueryMetadata table) throws ScriptException;

  /**
   * Describes the columns of the result rows that are added afterwards.
   */
  void defineColumns(ColumnInfo[] columns) throws ScriptException;

  /** Adds a row to the named result, such as LastResultInfo. */
  void addResult(String name, Item row) throws ScriptException;
}
