package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a paged read takes its rows: the connection's statement pipeline, for a SELECT read a page
 * (LIMIT, OFFSET) at a time. The first page comes at once; when it is full and HarperDB can count
 * the query's rows, it names the continuations (rows@next) of the pages after it.
 */
public class Environment {
  private final DriverConnection connection;
  private final StatementRequest request;
  private final int pageSize;
  private ColumnInfo[] columns;

  public Environment(DriverConnection connection, StatementRequest request, int pageSize) {
    this.connection = connection;
    this.request = request;
    this.pageSize = pageSize;
  }

  public DriverConnection getConnection() {
    return connection;
  }

  /** The columns of the first page, once it is read. */
  public ColumnInfo[] getColumns() {
    return columns;
  }

  public JobFactory getFactory() {
    return new JobFactory(connection);
  }

  /** The first page, with the continuations of the pages after it. */
  public ResultPage createRows(ScriptCaller caller, Object queryName, int flags) throws ScriptException {
    SwitchListener provider = connection.getProvider();
    // The page token goes into a fresh request over the same query, so the stored request never
    // gets a rows@next parameter.
    StatementRequest first = new StatementRequest(request.getQuery());
    // With a page size of 0 or less, the query runs without a page token.
    if (pageSize > 0) {
      first.getParameters().put("rows@next", new PageToken(0, pageSize, Long.MAX_VALUE));
    }
    QueryResult rows = provider.run(provider.prepare(first), null, flags);
    List<Item> items = items(rows);
    List<String> next = new ArrayList<String>();
    // Only a full first page can have more rows. A short page gives total -1, so there are no
    // continuations.
    long total = items.size() == pageSize ? count() : -1;
    // With pageSize 100 and total 250, this makes tokens at offsets 100 and 200.
    for (long offset = pageSize; offset < total; offset += pageSize) {
      next.add(new PageToken(offset, pageSize, total).getValue());
    }
    // The columns are known only once the first page has run.
    columns = rows.getColumns();
    return new ResultPage(items, columns, next);
  }

  /** The rows of the result as items, values by column name. */
  static List<Item> items(QueryResult rows) throws ScriptException {
    List<Item> items = new ArrayList<Item>();
    while (rows.next()) {
      Item item = ItemFactory.create();
      for (int i = 0; i < rows.getColumnCount(); i++) {
        item.setValue(rows.getColumnNames()[i], rows.getValue(i));
      }
      items.add(item);
    }
    return items;
  }

  /**
   * The rows of a plain SELECT (no grouping or DISTINCT) as HarperDB counts them, within the
   * SELECT's own OFFSET and LIMIT; else -1.
   */
  private long count() throws ScriptException {
    QueryNode query = request.getQuery().getSelect();
    if (!(query instanceof SelectNode)) {
      return -1;
    }
    SelectNode select = (SelectNode) query;
    // For grouped, DISTINCT or HAVING queries, COUNT(*) over the same FROM and WHERE would not
    // equal the rows returned, so these are not counted.
    if (select.isDistinct() || !select.getGroupBy().isEmpty() || select.getHaving() != null) {
      return -1;
    }
    for (NamedItem item : select.getColumns()) {
      // An aggregate column folds the rows into one, so counting the source rows would give the
      // wrong total.
      if (QuerySplitConversion.calls((Expression) item, ScanRow::isAggregate)) {
        return -1;
      }
    }
    // The clone keeps FROM and WHERE. Its columns become COUNT(*) AS n, and ORDER BY, LIMIT and
    // OFFSET are dropped so that every matching row is counted.
    SelectNode count = (SelectNode) select.clone();
    ExprList<NamedItem> columns = new ExprList<NamedItem>();
    ExprList<Expression> star = new ExprList<Expression>();
    star.add(new Wildcard());
    columns.add(new FunctionCall("COUNT", "n", star));
    count.setColumns(columns);
    count.setOrderBy(null);
    count.setLimit(null);
    count.setOffset(null);
    SwitchListener provider = connection.getProvider();
    QueryResult rows = provider.run(provider.prepare(new StatementRequest(new QueryTree(count))), null, 0);
    // No row back means the total is unknown.
    if (!rows.next()) {
      return -1;
    }
    // The SELECT's own window is applied next. For 500 rows, OFFSET 100 and LIMIT 300, this gives
    // min(400, 300) = 300, and an OFFSET of 600 gives 0.
    long all = Long.parseLong(rows.getValue(0)) - value(query.getOffset(), 0);
    return Math.max(0, Math.min(all, value(query.getLimit(), Long.MAX_VALUE)));
  }

  private static long value(Expression e, long absent) {
    // An OFFSET or LIMIT that is not a literal value counts as absent.
    return e == null || !e.isValue() ? absent : Long.parseLong(e.getValue().asString(String.valueOf(absent)));
  }
}
