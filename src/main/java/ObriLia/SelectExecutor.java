package ObriLia;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a SELECT on rows the driver holds, those of its one FROM source: WHERE, GROUP BY with the
 * aggregates COUNT, SUM, AVG, MIN and MAX, HAVING, the select list, DISTINCT, ORDER BY, OFFSET and
 * LIMIT. In mode 1 (native meta queries) the FROM source is a system table (sys_*).
 */
public class SelectExecutor {
  /** The query to run; its root is a SelectNode. */
  public QueryTree query;
  public int mode;
  private SessionContext session;
  private ExecutionContext context;

  public void setContext(SessionContext session) throws ScriptException {
    this.session = session;
    this.context = session.getEngine();
  }

  /** The rows of the query, with the parameter values bound: in mode 1, on its system table's rows. */
  public QueryResult execute(ParameterList params) throws Exception {
    // Parameters are bound before the FROM table is read from the tree.
    Binder.bind(query, params, BindMode.DEFAULT);
    QueryMetadata table = query.getSqlNode().getTableRef();
    // Only mode 1 has a row source here. Any other mode ends with an error.
    if (mode != 1) {
      throw new ScriptException("SelectExecutor", "The query " + query.getSql() + " reads no system table.");
    }
    return execute(new SystemTableFactory().createTable(table.getCatalog(), table.getSchema(), table.getName(), session).open());
  }

  /** The rows the query gives on the source's rows. */
  public QueryResult execute(QueryResult source) throws ScriptException {
    SelectNode select = (SelectNode) query.getSelect();
    // The relabelled copies give the table name that WHERE and the select items use to resolve
    // columns.
    ColumnInfo[] in = relabel(source.getColumns(), select.getTableRef());
    List<ScanRow> rows = new ArrayList<ScanRow>();
    while (source.next()) {
      String[] values = new String[in.length];
      for (int i = 0; i < values.length; i++) {
        values[i] = source.getValue(i);
      }
      ScanRow row = new ScanRow(context, in, values);
      // WHERE filters single source rows before any grouping.
      if (row.matches(select.getWhere())) {
        rows.add(row);
      }
    }
    // All rows are read into memory before the source is closed.
    source.close();
    List<NamedItem> items = expand(select, in);
    // A query is grouped when it has GROUP BY, HAVING or an aggregate in its items. With none of
    // these, each row stays its own row.
    if (!select.getGroupBy().isEmpty() || select.getHaving() != null || hasAggregate(items)) {
      rows = group(select, in, rows);
    }
    ColumnInfo[] out = new ColumnInfo[items.size()];
    List<String[]> values = new ArrayList<String[]>();
    List<ScanRow> sources = new ArrayList<ScanRow>();
    Set<List<String>> seen = new HashSet<List<String>>();
    for (ScanRow row : rows) {
      String[] value = new String[out.length];
      for (int i = 0; i < out.length; i++) {
        ExprValue v = row.evaluate((Expression) items.get(i));
        value[i] = text(v);
        // A column's type is taken from the first non-null value it gets. While it has only nulls,
        // the NULL type is replaced as soon as a value appears.
        if (out[i] == null || (out[i].getDataType() == Types.NULL && !v.isNull())) {
          out[i] = column(items.get(i), v, row, in);
        }
      }
      // Arrays.asList compares by element, so DISTINCT drops a row whose result text equals an
      // earlier one.
      if (!select.isDistinct() || seen.add(java.util.Arrays.asList(value))) {
        values.add(value);
        // sources stays index-aligned with values, so ORDER BY can evaluate expressions on the
        // source row.
        sources.add(row);
      }
    }
    for (int i = 0; i < out.length; i++) {
      // A column that saw no rows or only nulls is typed as a string.
      if (out[i] == null || out[i].getDataType() == Types.NULL) {
        out[i] = column(items.get(i), new TypedValue(ValueType.STRING, ""), null, in);
      }
    }
    sort(select, values, sources, out);
    int offset = count(select.getOffset(), 0);
    int limit = count(select.getLimit(), Integer.MAX_VALUE);
    // The sum is taken in long because the default limit is Integer.MAX_VALUE. For example, offset
    // 5 plus 2147483647 overflows int. The page is copied because subList is a view of values.
    List<String[]> page = values.subList(Math.min(offset, values.size()), (int) Math.min(values.size(), (long) offset + limit));
    return new DriverStatement.Rows(out, new ArrayList<String[]>(page));
  }

  /** The source's columns, known by the FROM item's alias (or name) as their table. */
  private static ColumnInfo[] relabel(ColumnInfo[] columns, QueryMetadata from) {
    // The alias takes priority over the table name. Without a FROM item, each column keeps its own
    // table.
    String table = from == null ? null : from.hasAlias() ? from.getAlias() : from.getName();
    ColumnInfo[] copy = new ColumnInfo[columns.length];
    for (int i = 0; i < columns.length; i++) {
      copy[i] = new ColumnInfo(columns[i].getAlias(), columns[i].getDataType(), columns[i].getColumnSize());
      copy[i].setTable(columns[i].getSchema(), table != null ? table : columns[i].getTableName());
    }
    return copy;
  }

  /** The select list with each star replaced by the columns it stands for. */
  private static List<NamedItem> expand(SelectNode select, ColumnInfo[] in) {
    List<NamedItem> items = new ArrayList<NamedItem>();
    for (NamedItem item : select.getColumns()) {
      if (item instanceof Wildcard) {
        for (ColumnInfo column : in) {
          // Each expanded column is qualified by its table, so the same column name in two tables
          // stays distinct.
          items.add(new ColumnRef(new QueryMetadata(column.getTableName()), column.getName()));
        }
      } else {
        items.add(item);
      }
    }
    return items;
  }

  private static boolean hasAggregate(List<NamedItem> items) {
    for (NamedItem item : items) {
      if (ScanRow.isAggregate((Expression) item)) {
        return true;
      }
    }
    return false;
  }

  /** One row a group, standing for the group's rows; a query with no GROUP BY is one group. */
  private List<ScanRow> group(SelectNode select, ColumnInfo[] in, List<ScanRow> rows) throws ScriptException {
    Map<String, List<ScanRow>> groups = new LinkedHashMap<String, List<ScanRow>>();
    for (ScanRow row : rows) {
      List<String> key = new ArrayList<String>();
      for (Expression item : select.getGroupBy()) {
        key.add(text(row.evaluate(item)));
      }
      // The key is the list's text. For example, values a and NULL give "[a, null]". LinkedHashMap
      // keeps groups in the order they first appear.
      groups.computeIfAbsent(key.toString(), k -> new ArrayList<ScanRow>()).add(row);
    }
    // With no rows and no GROUP BY there is still one empty group, so COUNT(*) yields a single
    // row. With GROUP BY and no rows, there are no rows.
    if (groups.isEmpty() && select.getGroupBy().isEmpty()) {
      groups.put("", new ArrayList<ScanRow>());
    }
    List<ScanRow> grouped = new ArrayList<ScanRow>();
    for (List<ScanRow> members : groups.values()) {
      // The group row takes its first member's values. An empty group gets all nulls.
      ScanRow row = members.isEmpty() ? new ScanRow(context, in, new String[in.length]) : new ScanRow(context, in, members.get(0).getValues());
      row.setGroup(members);
      if (row.matches(select.getHaving())) {
        grouped.add(row);
      }
    }
    return grouped;
  }

  /** A result column: a column's own, or one typed from the value an expression gave. */
  private static ColumnInfo column(NamedItem item, ExprValue value, ScanRow row, ColumnInfo[] in) {
    if (item instanceof ColumnRef && row != null) {
      ColumnInfo source = in[row.indexOf((ColumnRef) item)];
      ColumnInfo column = new ColumnInfo(item.getAliasName(), source.getDataType(), source.getColumnSize());
      column.setTable(source.getSchema(), source.getTableName());
      return column;
    }
    // COUNT is always typed BIGINT, whatever type its value has.
    int type = "COUNT".equalsIgnoreCase(item.getName()) ? new BigIntType().getJdbcType() : value.getDataType();
    return new ColumnInfo(item.getAliasName(), type, 2000);
  }

  /** Sorts the rows by ORDER BY: an item names a result column, a position, or an expression on the row. */
  private void sort(SelectNode select, List<String[]> values, List<ScanRow> sources, ColumnInfo[] out) throws ScriptException {
    if (select.getOrderBy().isEmpty()) {
      return;
    }
    List<ExprValue[]> keys = new ArrayList<ExprValue[]>();
    ScanRow[] results = new ScanRow[values.size()];
    for (int r = 0; r < values.size(); r++) {
      results[r] = new ScanRow(context, out, values.get(r));
      ExprValue[] key = new ExprValue[select.getOrderBy().size()];
      for (int k = 0; k < key.length; k++) {
        Expression e = select.getOrderBy().get(k).getExpression();
        // A numeric constant is a 1-based position: ORDER BY 2 reads result index 1.
        if (e instanceof Constant && ((Constant) e).isNumeric()) {
          key[k] = results[r].getValue(Integer.parseInt(e.getValue().asString("1")) - 1);
        } else if (e instanceof ColumnRef && results[r].indexOf((ColumnRef) e) >= 0) {
          key[k] = results[r].getValue(results[r].indexOf((ColumnRef) e));
        } else {
          key[k] = sources.get(r).evaluate(e);
        }
      }
      keys.add(key);
    }
    // Indices are sorted instead of values so each row stays paired with its keys. Arrays.sort on
    // objects is stable, so tied rows keep their order.
    Integer[] order = new Integer[values.size()];
    for (int i = 0; i < order.length; i++) {
      order[i] = i;
    }
    Comparator2 comparator = context.getCursor();
    java.util.Arrays.sort(order, (a, b) -> {
      for (int k = 0; k < select.getOrderBy().size(); k++) {
        int c = keys.get(a)[k].compare(keys.get(b)[k], comparator);
        if (c != 0) {
          // Desc reverses only the key that decided the order.
          return select.getOrderBy().get(k).getDirection() == SortDirection.Desc ? -c : c;
        }
      }
      return 0;
    });
    List<String[]> sorted = new ArrayList<String[]>();
    for (Integer i : order) {
      sorted.add(values.get(i));
    }
    values.clear();
    values.addAll(sorted);
  }

  private static int count(Expression e, int absent) {
    // A missing or non-literal expression gives the default.
    return e == null || !e.isValue() ? absent : Integer.parseInt(e.getValue().asString(String.valueOf(absent)));
  }

  /** A value as the rows hold it: text, or null for NULL. */
  static String text(ExprValue value) {
    Object raw = value.getValue();
    // toPlainString avoids exponent form. For example, 1E+3 becomes "1000".
    return raw == null ? null : raw instanceof BigDecimal ? ((BigDecimal) raw).toPlainString() : raw.toString();
  }
}
