package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a query plan the driver runs itself: it runs its parts through a data provider, takes
 * the result's columns, then reads the rows one at a time through fetchNext until there are none;
 * the abort flag stops it between rows.
 */
public abstract class BaseQuery {
  private final SwitchListener listener;
  private final QueryMetadata top;
  private final AbortFlag abort;
  private Comparator2 valueContext;

  /** A row of values as a plan reads it; rows with equal values are equal. */
  static class Row implements RowSet {
    final List<TypedValue> values = new ArrayList<TypedValue>();

    @Override
    public void addValue(TypedValue value) {
      values.add(value);
    }

    @Override
    public void clear() {
      values.clear();
    }

    @Override
    public boolean equals(Object other) {
      // Equality and hashCode both follow the value list, so a Row changed after it is put into a
      // hash set or map is no longer found there.
      return other instanceof Row && values.equals(((Row) other).values);
    }

    @Override
    public int hashCode() {
      return values.hashCode();
    }
  }

  protected BaseQuery(SwitchListener listener, ProviderMetadata metadata, QueryMetadata top, QueryOptions options, AbortFlag abort) throws Exception {
    this.listener = listener;
    this.top = top;
    this.abort = abort;
  }

  /** Runs the plan in the context and gives its rows. */
  public QueryResult run(ExecutionContext sess, RowSet params, int flags) throws Exception {
    // Set before executeTree, so values built while the plan runs and every value fetchNext builds
    // compare with this session's cursor.
    valueContext = sess.getCursor();
    Object state = executeTree(sess, top, null, params, flags);
    // The try starts after executeTree, so releaseObject runs only once a state exists. It also
    // runs when the cast below fails or a row read throws.
    try {
      QueryResult result = (QueryResult) state;
      ColumnInfo[] columns = fetchColumns(result, sess);
      processRows(top, sess, columns);
      completeFrom(state);
      List<String[]> rows = new ArrayList<String[]>();
      // One Row is reused for every row. clear empties it before each fetch because fetchNext only
      // appends, and each row's values are copied out as strings before the next fetch.
      Row row = new Row();
      while (fetchNext(result, clear(row)) != null) {
        // Checked after a row is read and before it is kept; an abort drops the rows read so far,
        // and the finally block still releases the state.
        abort.checkAborted();
        String[] values = new String[columns.length];
        // The row must hold at least columns.length values, or get throws; fetchNext adds
        // result.getColumnCount() of them.
        for (int i = 0; i < values.length; i++) {
          values[i] = row.values.get(i).asString(null);
        }
        rows.add(values);
      }
      return new DriverStatement.Rows(columns, rows);
    } finally {
      releaseObject(state);
    }
  }

  private static Row clear(Row row) {
    row.clear();
    return row;
  }

  /** Runs a query part through the data provider. */
  protected QueryResult executeNode(QueryNode node, RowSet params, int flags, ExecutionContext sess) throws Exception {
    return listener.run(listener.prepare(new StatementRequest(new QueryTree(node))), null, flags);
  }

  protected abstract QueryResult execute(ExecutionContext sess, QueryMetadata master, ColumnInfo[] finalColumns, RowSet params, int flags) throws Exception;

  /** Runs the plan's parts; the state is what completeFrom and releaseObject take. */
  protected abstract Object executeTree(ExecutionContext sess, QueryMetadata top, ColumnInfo[] columns, RowSet params, int flags) throws Exception;

  protected abstract void completeFrom(Object state) throws Exception;

  protected abstract void releaseObject(Object state) throws Exception;

  protected ColumnInfo[] fetchColumns(QueryResult result, ExecutionContext session) throws Exception {
    return result.getColumns();
  }

  /** Readies the context to read rows of these columns. */
  protected void processRows(QueryMetadata top, ExecutionContext sess, ColumnInfo[] columns) throws Exception {
  }

  /** Ends the plan's execution, before its rows are read. */
  protected void finish(QueryResult result) throws Exception {
  }

  protected void release(QueryResult result) throws Exception {
    result.close();
  }

  /** Fills the row with the result's next row; null when there is none. */
  protected RowSet fetchNext(QueryResult result, RowSet row) throws Exception {
    if (!result.next()) {
      return null;
    }
    for (int i = 0; i < result.getColumnCount(); i++) {
      row.addValue(new TypedValue(result.getValue(i), result.getType(i), getValueContext()));
    }
    return row;
  }

  /** The comparator the plan's values compare with. */
  protected Comparator2 getValueContext() {
    return valueContext;
  }

  protected void setListener(QueryResult result, Listener listener) {
    result.setListener(listener);
  }
}
