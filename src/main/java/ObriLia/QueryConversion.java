package ObriLia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The stage of the statement pipeline that faces HarperDB, when it has no next stage: table
 * schemas come from the SYSTABLECOLUMNS procedure (kept by the connection until its metadata is
 * refreshed), the cursor sink is the one of the statement that runs, and a query runs as
 * HarperDB SQL through the EXECUTESQL op. With a next stage it passes all of them on.
 */
public class QueryConversion implements SwitchListener {
  protected final DriverConnection connection;
  protected final SwitchListener next;

  public QueryConversion(DriverConnection connection, SwitchListener next) {
    this.connection = connection;
    this.next = next;
  }

  @Override
  public CursorSink getCursorSink() {
    // With a next stage everything goes to it; only the last stage uses the connection.
    return next != null ? next.getCursorSink() : connection.getCursorSink();
  }

  @Override
  public SwitchListener getNext() {
    return next;
  }

  @Override
  public Cursor prepare(StatementRequest request) throws ScriptException {
    // The last stage makes a plain Cursor for the request.
    return next != null ? next.prepare(request) : new Cursor(request);
  }

  /**
   * The rows of a SELECT: columns in select-list order (or as the rows first name them for *),
   * typed from the tables.
   */
  @Override
  public QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException {
    if (next != null) {
      return next.run(cursor, params, flags);
    }
    QueryTree tree = cursor.getRequest().getQuery();
    // Parameters are bound into the tree before the connection writes it as SQL.
    Binder.bind(tree, params, BindMode.DEFAULT);
    Vector items;
    try {
      items = connection.runStatement(tree, connection.getCursorSink());
    } catch (java.sql.SQLException e) {
      // SQL errors come back as ScriptException under HarperDBExecuteSql, with the cause kept.
      throw new ScriptException("HarperDBExecuteSql", e.getMessage(), e);
    }
    // Schemas are read after the query has run. For a table not cached, this calls
    // SYSTABLECOLUMNS.
    Hashtable<String, TableSchema> tables = getTableSchemas(tree.getSqlNode());
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    // The names a column's value may have in a reply item: in a join the SQL writer names a plain
    // column "table.column".
    List<String[]> replyNames = new ArrayList<String[]>();
    boolean star = false;
    for (NamedItem item : tree.getSelect().getColumns()) {
      if (item instanceof Wildcard) {
        star = true;
      } else {
        columns.add(column(item.getAliasName(), item.getName(), tables));
        // For t.Col in a join with no alias, the fallback name is t.col with the column
        // lower-cased. Otherwise both names are the alias.
        replyNames.add(new String[] {item.getAliasName(), item instanceof ColumnRef && !item.hasAlias() && item.getTableName() != null
            ? item.getTableName() + "." + item.getName().toLowerCase() : item.getAliasName()});
      }
    }
    // Case-insensitive, so * does not add a reply name again when it differs only in case from a
    // named column.
    java.util.Set<String> named = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    for (String[] names : replyNames) {
      named.addAll(java.util.Arrays.asList(names));
    }
    for (Object o : items) {
      for (String name : ((ResultItemData) o).getNames()) {
        // Star columns follow the named ones, in the order reply items first name them. Names
        // starting with @ or internal: are left out.
        if (star && !name.startsWith("@") && !name.startsWith("internal:") && named.add(name)) {
          columns.add(column(name, name, tables));
          replyNames.add(new String[] {name, name});
        }
      }
    }
    List<String[]> rows = new ArrayList<String[]>();
    for (Object o : items) {
      ResultItemData item = (ResultItemData) o;
      // One value per column; an item that has neither name gives null.
      String[] row = new String[columns.size()];
      for (int i = 0; i < row.length; i++) {
        // The alias is tried first, then the table-qualified name.
        String value = item.getValue(replyNames.get(i)[0]);
        row[i] = value != null ? value : item.getValue(replyNames.get(i)[1]);
      }
      rows.add(row);
    }
    return new DriverStatement.Rows(columns.toArray(new ColumnInfo[0]), rows);
  }

  /** A result column, typed from the table that has a column of that name. */
  private static ColumnInfo column(String label, String name, Hashtable<String, TableSchema> tables) {
    // A column that no table has stays VARCHAR with no table set. When several tables have it, the
    // first found in the Hashtable's order wins, which need not be the query's order.
    ColumnInfo column = new ColumnInfo(label, Types.VARCHAR, 2000);
    for (TableSchema table : tables.values()) {
      if (name != null && table.hasColumn(name)) {
        ColumnInfo source = table.getColumn(name);
        column.setDataType(source.getDataType());
        column.setTable(source.getSchema(), source.getTableName());
        break;
      }
    }
    return column;
  }

  /** The columns of a table as the SYSTABLECOLUMNS procedure reads them. */
  private ColumnInfo[] columns(String schema, String name) throws ScriptException {
    ResultItemData input = new ResultItemData();
    input.setValue("schema", schema);
    input.setValue("tablename", name);
    Vector items;
    try {
      // Each reply item is one column, carrying ColumnName, DataTypeName, IsKey and other:
      // properties.
      items = connection.run(new SysTableColumnsProcedure(), input);
    } catch (java.sql.SQLException e) {
      throw new ScriptException("HarperDBTableColumns", e.getMessage(), e);
    }
    ColumnInfo[] columns = new ColumnInfo[items.size()];
    for (int i = 0; i < columns.length; i++) {
      ResultItemData item = (ResultItemData) items.get(i);
      columns[i] = new ColumnInfo(item.getValue("ColumnName"), DriverDatabaseMetaData.sqlType(item.getValue("DataTypeName")), 2000);
      columns[i].setTable(schema, name);
      // IsKey counts only as the text true, in any case.
      columns[i].setKey("true".equalsIgnoreCase(item.getValue("IsKey")));
      for (String property : item.getNames()) {
        // Only other: properties are copied, with the prefix kept. addTable reads
        // other:noinfofound from them.
        if (property.startsWith("other:")) {
          columns[i].setProperty(property, item.getValue(property));
        }
      }
    }
    return columns;
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    return next != null ? next.getColumns(catalog, schema, table) : columns(schema, table);
  }

  /**
   * The tables the SYSTABLES procedure lists, less those that BrowsableSchemas (schemas) and Tables
   * (table names, plain or schema.table) leave out; HarperDB has tables only, no views.
   */
  @Override
  public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
    if (next != null) {
      return next.getTables(catalog, schema, table, tableTypes);
    }
    java.util.List<TableInfo> tables = new ArrayList<TableInfo>();
    // A null type list means any type. A list without TABLE gets nothing, since HarperDB has only
    // tables.
    if (tableTypes != null && !java.util.Arrays.asList(tableTypes).contains("TABLE")) {
      return new TableInfo[0];
    }
    ResultItemData input = new ResultItemData();
    // The schema is passed to the procedure only when one is given.
    if (schema != null) {
      input.setValue("schema", schema);
    }
    // An empty property leaves that filter off. Names are compared in lower case.
    List<String> schemas = names(connection.getProperty("BrowsableSchemas"));
    List<String> names = names(connection.getProperty("Tables"));
    for (Object o : connection.run(new SysTablesProcedure(), input)) {
      ResultItemData item = (ResultItemData) o;
      String s = item.getValue("schemaname");
      String t = item.getValue("tablename");
      // table is matched ignoring case, while schemas and names are matched by lower-casing the
      // reply values. A Tables entry may be t or s.t, so sales.orders keeps orders only in sales.
      if ((table == null || table.equalsIgnoreCase(t)) && (schemas.isEmpty() || schemas.contains(s.toLowerCase()))
          && (names.isEmpty() || names.contains(t.toLowerCase()) || names.contains((s + "." + t).toLowerCase()))) {
        tables.add(new TableInfo(connection.getCatalog(), s, t, "TABLE", null, null, null));
      }
    }
    return tables.toArray(new TableInfo[0]);
  }

  /** The comma-separated names of a property, in lower case. */
  static List<String> names(String value) {
    List<String> names = new ArrayList<String>();
    // Blank entries and surrounding spaces are dropped: " A, ,b " gives [a, b].
    for (String name : PlatformUtils.isEmpty(value) ? new String[0] : value.split(",")) {
      if (!name.trim().isEmpty()) {
        names.add(name.trim().toLowerCase());
      }
    }
    return names;
  }

  @Override
  public Hashtable<String, TableSchema> getTableSchemas(SqlNode node) throws ScriptException {
    if (next != null) {
      return next.getTableSchemas(node);
    }
    Hashtable<String, TableSchema> schemas = new Hashtable<String, TableSchema>();
    addTables(node, schemas);
    return schemas;
  }

  private void addTables(SqlNode node, Hashtable<String, TableSchema> schemas) throws ScriptException {
    // Visits every table a statement reads: select tables and joins, both sides of a union, and a
    // DML target together with its query.
    if (node instanceof SelectNode) {
      for (QueryMetadata table : ((SelectNode) node).getTables()) {
        addTable(table, schemas);
      }
      for (JoinClause join : ((SelectNode) node).getJoins()) {
        addTable(join.getTable(), schemas);
      }
    } else if (node instanceof UnionNode) {
      addTables(((UnionNode) node).getTop(), schemas);
      addTables(((UnionNode) node).getBottom(), schemas);
    } else if (node instanceof DmlNode) {
      addTable(node.getTableRef(), schemas);
      if (((DmlNode) node).getQueryNode() != null) {
        addTables(((DmlNode) node).getQueryNode(), schemas);
      }
    }
  }

  private void addTable(QueryMetadata table, Hashtable<String, TableSchema> schemas) throws ScriptException {
    // A subquery has no schema of its own, so the tables inside it are added instead. A null table
    // adds nothing.
    if (table == null || table.isSubquery()) {
      if (table != null) {
        addTables(table.getQuery(), schemas);
      }
      return;
    }
    // Within one statement the key is the lower-case table name without its schema. The cache key
    // adds the schema as given.
    String key = table.getName().toLowerCase();
    // A table named twice in one statement is read only once.
    if (schemas.containsKey(key)) {
      return;
    }
    TableSchema cached = connection.schemaCache.get(table.getSchema() + "." + key);
    if (cached != null) {
      schemas.put(key, cached);
      return;
    }
    ColumnInfo[] columns = columns(table.getSchema(), table.getName());
    schemas.put(key, new TableSchema(columns));
    // A table with no columns counts as scanned and is cached.
    boolean scanned = true;
    for (ColumnInfo column : columns) {
      scanned &= !"true".equals(column.getProperty("other:noinfofound"));
    }
    // A table whose columns the row scan found no values for is read again next time.
    if (scanned) {
      connection.schemaCache.put(table.getSchema() + "." + key, schemas.get(key));
    }
  }
}
