/*
 * Runs SQL text for a JDBC connection. parse turns the text into a QueryTree, and run sends it one
 * of three ways: as a procedure call, as a SELECT through query, or as a write through
 * connection.runStatement. For an INSERT ... SELECT, run first reads the query's rows into an
 * in-memory Rows and leaves it in cursor, where openCursor hands it to the write. During a write,
 * addResult gathers the LastResultInfo rows, and run then works out the update count and the
 * generated keys from them and from the returned items. A SELECT result is either read whole into
 * a scrollable store or, for a forward-only statement with a page size, read page by page.
 */
package ObriLia;

import java.sql.*;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The driver's java.sql.Statement: parses the SQL, runs it through the EXECUTESQL op on the
 * connection, and gives its rows as a result set, or its update count and generated keys. It is
 * also the statement's cursor sink.
 */
class DriverStatement implements Statement, CursorSink {
  protected final DriverConnection connection;
  /**
   * Null when the last run gave an update count. getUpdateCount checks this field first.
   */
  protected ResultSet resultSet;
  /**
   * -1 means there is no update count, as JDBC expects.
   */
  protected int updateCount = -1;
  protected ResultSet generatedKeys;
  /**
   * 0 or less means the connection's MaxRows property decides the limit.
   */
  protected int maxRows;
  /**
   * 0 or less means the connection's FetchSize property decides the page size.
   */
  protected int fetchSize;
  /** TYPE_FORWARD_ONLY reads a SELECT's rows a page at a time; TYPE_SCROLL_INSENSITIVE holds them all. */
  int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
  protected boolean closed;
  /** The rows a bulk write reads, and the LastResultInfo rows it gives back. */
  protected QueryResult cursor;
  protected final List<Item> lastResultInfo = new ArrayList<Item>();
  /** Set while the source rows of an INSERT ... SELECT are read; they come back all, without the row limit. */
  private boolean allRows;

  /** Rows in memory, read as a QueryResult. */
  static class Rows implements QueryResult {
    private final ColumnInfo[] columns;
    private final String[] names;
    private final List<String[]> rows;
    /**
     * Starts before the first row, so the first next() moves to row 0.
     */
    private int current = -1;
    private PageToken next;

    Rows(String[] names, int[] types, List<String[]> rows) {
      // The new array holds only nulls, so the loop in the other constructor stops at once. This
      // loop then fills both the columns (each with size 2000) and the names.
      this(new ColumnInfo[names.length], rows);
      for (int i = 0; i < names.length; i++) {
        columns[i] = new ColumnInfo(names[i], types[i], 2000);
        this.names[i] = names[i];
      }
    }

    Rows(ColumnInfo[] columns, List<String[]> rows) {
      this.columns = columns;
      this.names = new String[columns.length];
      // Stops at the first null entry, so an array that is not yet filled leaves the names to the
      // caller.
      for (int i = 0; i < columns.length && columns[i] != null; i++) {
        names[i] = columns[i].getAlias();
      }
      this.rows = rows;
    }

    public int getType(int index) {
      return columns[index].getDataType();
    }

    public ColumnInfo[] getColumns() {
      return columns;
    }

    public boolean next() {
      // With 2 rows, three calls give true, true, false.
      return ++current < rows.size();
    }

    public String[] getColumnNames() {
      return names;
    }

    public int indexOf(String name) {
      for (int i = 0; i < names.length; i++) {
        if (names[i].equalsIgnoreCase(name)) {
          return i;
        }
      }
      return -1;
    }

    public boolean hasValue(int index) {
      // A negative index, such as the -1 that indexOf gives for an unknown name, yields false
      // instead of an array error.
      return index >= 0 && rows.get(current)[index] != null;
    }

    public String getValue(int index) {
      return rows.get(current)[index];
    }

    public void close() {
    }

    int size() {
      return rows.size();
    }

    /** The continuation of a paged result, told to the listener. */
    void setNext(PageToken next) {
      this.next = next;
    }

    @Override
    public void setListener(Listener listener) {
      try {
        // The listener hears about a continuation only when setNext has supplied one. Any
        // exception from it is rethrown as a ScriptException tagged "ResultSet".
        if (next != null) {
          listener.setCursor(next);
        }
      } catch (Exception e) {
        throw new ScriptException("ResultSet", e.getMessage(), e);
      }
    }
  }

  DriverStatement(DriverConnection connection) {
    this.connection = connection;
  }

  protected QueryTree parse(String sql) throws SQLException {
    // Once close has run, every execute call fails here.
    if (closed) {
      throw new SQLException("The statement is closed.");
    }
    try {
      return SqlParser.parse(sql);
    } catch (ScriptException e) {
      // Parser errors reach the caller as SQLSyntaxErrorException, keeping the parser's message.
      throw new SQLSyntaxErrorException(e.getMessage(), e);
    }
  }

  /** Runs the statement; true when it gives a result set. */
  protected boolean run(QueryTree tree) throws SQLException {
    connection.log("Executing statement: " + tree.getSql(), 1, "EXEC", "Query ");
    // Clears the last run's results so the getters never report a previous statement.
    resultSet = null;
    generatedKeys = null;
    updateCount = -1;
    if (tree.getStatementType() == StatementType.EXEC) {
      // Named parameters are passed only when this is a callable statement.
      resultSet = call(tree.getExecNode(), this instanceof DriverCallableStatement ? ((DriverCallableStatement) this).named : null);
      return true;
    }
    SqlNode node = tree.getSqlNode();
    // Only a DML node with a source query, and only when no cursor is set already, reads its rows
    // here.
    if (node instanceof DmlNode && ((DmlNode) node).getQueryNode() != null && cursor == null) {
      // INSERT ... SELECT: the rows to write are the query's.
      ResultSet rows;
      // Lifts the row limit so that every source row is written. The finally block puts the limit
      // back even when the query fails.
      allRows = true;
      try {
        rows = query(new QueryTree(null, ((DmlNode) node).getQueryNode(), new ArrayList<ParameterMarker>()));
      } finally {
        allRows = false;
      }
      List<String[]> values = new ArrayList<String[]>();
      String[] names = new String[rows.getMetaData().getColumnCount()];
      int[] types = new int[names.length];
      for (int i = 0; i < names.length; i++) {
        // The INSERT's own column list names the values in order.
        ExprList<?> targets = ((DmlNode) node).getColumns();
        // The INSERT's column list names the values by position, and any extra selected columns
        // keep their own labels. For example, INSERT INTO t (a, b) SELECT x, y, z gives the names
        // a, b, z.
        names[i] = i < targets.size() ? ((ColumnRef) targets.get(i)).getName() : rows.getMetaData().getColumnLabel(i + 1);
        types[i] = rows.getMetaData().getColumnType(i + 1);
      }
      while (rows.next()) {
        String[] row = new String[names.length];
        for (int i = 0; i < names.length; i++) {
          // Every value is kept as its string form, next to the source column's type code.
          row[i] = rows.getString(i + 1);
        }
        values.add(row);
      }
      cursor = new Rows(names, types, values);
    }
    if (tree.getStatementType() == StatementType.SELECT) {
      resultSet = query(tree);
      return true;
    }
    lastResultInfo.clear();
    Vector items;
    try {
      // This statement is passed in as the cursor sink for the write.
      items = connection.runStatement(tree, this);
    } finally {
      // Cleared in a finally block, so that the next run reads its source rows afresh, even after
      // a failure.
      cursor = null;
    }
    updateCount = 0;
    List<String> keys = new ArrayList<String>();
    for (Object o : items) {
      ResultItemData item = (ResultItemData) o;
      // Adds both spellings of the count for each item. Items with "@affectedrows" 2 and
      // "affectedrows" 1 give an update count of 3.
      updateCount += PlatformUtils.toInt(item.getValue("@affectedrows"), 0) + PlatformUtils.toInt(item.getValue("affectedrows"), 0);
      if (item.getValue("Id") != null) {
        keys.add(item.getValue("Id"));
      }
    }
    // These are the status columns. In a LastResultInfo row whose Success is true, each other
    // column's value is taken as a key.
    List<String> infoColumns = java.util.Arrays.asList("errormessage", "errorstatuscode", "success", "errordescription", "affectedrows");
    for (Item info : lastResultInfo) {
      for (String name : info.getNames()) {
        // The one column that is not a status column holds the row's id.
        if (!infoColumns.contains(name.toLowerCase()) && PlatformUtils.toBoolean(info.getValue("Success"), false)) {
          keys.add(info.getValue(name));
        }
      }
    }
    // The keys come from the items' Id values first, then from the LastResultInfo rows.
    generatedKeys = keys(keys);
    return false;
  }

  /**
   * The rows of a SELECT, as the connection's statement pipeline gives them. A forward-only result
   * with a page size (setFetchSize, else the FetchSize property) reads them a page at a time
   * (QueryResultSet over a ParallelPageReader); else they are held all at once. At most the
   * statement's max rows, else the MaxRows property, come back.
   */
  protected ResultSet query(QueryTree tree) throws SQLException {
    int pageSize = fetchSize > 0 ? fetchSize : PlatformUtils.toInt(connection.getProperty("FetchSize"), 0);
    // When no source rows are being read, a positive setMaxRows value wins over the MaxRows
    // property, which defaults to -1 (no limit). For example, with maxRows 0 and MaxRows "50", the
    // limit is 50.
    int limit = allRows ? -1 : maxRows > 0 ? maxRows : PlatformUtils.toInt(connection.getProperty("MaxRows"), -1);
    // A SELECT that has its own LIMIT keeps it. Otherwise the limit is set on a clone of the tree.
    if (limit > 0 && tree.getSelect() != null && tree.getSelect().getLimit() == null) {
      tree = tree.clone();
      tree.getSelect().setLimit(new Constant(ValueType.NUMBER, String.valueOf(limit)));
    }
    try {
      LocationSchema.map(connection, tree);
      // Streams only when the factory builds exactly SqlStatement, not a subclass, and the
      // statement is forward-only with a positive page size.
      if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && pageSize > 0 && new SqlStatementFactory().create(connection, tree).getClass() == SqlStatement.class) {
        return stream(tree, pageSize);
      }
      // Otherwise every row is copied into a RowStore, and the source is closed before the
      // scrollable result is built.
      QueryResult rows = new SqlStatementFactory().create(connection, tree).execute((ExecutionContext) null);
      RowStore store = new RowStore();
      while (rows.next()) {
        String[] row = new String[rows.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
          row[i] = rows.getValue(i);
        }
        store.add(row);
      }
      rows.close();
      return new DriverResultSet(new ScrollableResultSet(connection, new ResultMeta(rows.getColumns()), store), this);
    } catch (ScriptException e) {
      // Engine errors keep their message, SQLExceptions pass through unchanged, and anything else
      // is wrapped with PlatformUtils.getMessage.
      throw new SQLException(e.getMessage(), e);
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SQLException(PlatformUtils.getMessage(e), e);
    }
  }

  /** A forward-only result read a page at a time, the pages after the first by worker threads. */
  private ResultSet stream(QueryTree tree, int pageSize) throws Exception {
    ExecutionContext engine = connection.getEngine();
    // The reader works in a child of the connection's engine context, with a new StateStore of its
    // own.
    OperationInvoker caller = new OperationInvoker(engine.createChild(null, null, null, null));
    caller.putProperty("statestore", new StateStore());
    StatementRequest request = new StatementRequest(tree);
    Environment environment = new Environment(connection, request, pageSize);
    ParallelPageReader reader = new ParallelPageReader(environment, tree, caller, new Hashtable<String, Object>(), null, request, engine, null, 0, pageSize);
    // The first page is fetched here, before the result set is returned, and it fills the page
    // that QueryResultSet starts from.
    List<Item> first = reader.fetchRows();
    ScrollableResultSet page = new ScrollableResultSet(connection, new ResultMeta(environment.getColumns()), null);
    page.addRow(first);
    return new DriverResultSet(new QueryResultSet(connection, reader, page), this);
  }

  /** The parameters of the procedures, in the order a CALL gives them by position. */
  static final java.util.Map<String, String[]> PROCEDURES = java.util.Map.of(
      "CREATEHARPERSCHEMA", new String[] {"SchemaName"},
      "DROPSCHEMA", new String[] {"SchemaName"},
      "CREATETABLE", new String[] {"SchemaName", "TableName", "PrimaryKey", "Residence"},
      "DROPTABLE", new String[] {"SchemaName", "TableName"},
      "CREATESCHEMA", new String[] {"TableName", "FileName", "SchemaName"});

  /**
   * Runs a procedure: an op registered in DialectRegistry under the name (such as
   * COREOPS.CREATESCHEMA or the TESTCONNECTION op), or else the HarperDB operation of that name
   * through the EXECUTEOPERATION op. Its items come back as a result set.
   */
  private ResultSet call(ExecNode exec, java.util.Map<String, String> named) throws SQLException {
    String name = exec.getProcedureName();
    String[] positions = PROCEDURES.get(name.toUpperCase());
    ResultItemData input = new ResultItemData();
    for (int i = 0; i < exec.getParameters().size(); i++) {
      Expression parameter = exec.getParameters().get(i);
      // An alias names the parameter directly. Otherwise its position picks the name: CALL
      // CREATETABLE('s', 't') sets SchemaName=s and TableName=t.
      String key = parameter.hasAlias() ? parameter.getAlias() : positions != null && i < positions.length ? positions[i] : null;
      // A third positional argument to DROPTABLE, or any positional argument to an unlisted
      // procedure, fails here.
      if (key == null) {
        throw new SQLException("The procedure " + name + " has no parameter " + (i + 1) + ".");
      }
      if (!parameter.isValue()) {
        throw new SQLException("The parameter " + key + " of " + name + " must be a value.");
      }
      input.setValue(key, parameter.getValue().asString(null));
    }
    // Named values from a callable statement come after the positional ones, so they replace any
    // value with the same key.
    if (named != null) {
      for (java.util.Map.Entry<String, String> e : named.entrySet()) {
        input.setValue(e.getKey(), e.getValue());
      }
    }
    String operation = null;
    String ddl = null;
    // A registry key equal to the name, or ending in "." plus the name, selects the op; when
    // several match, the last one seen wins. Any key ending in .EXECUTEOPERATION is kept as the
    // fallback.
    for (String key : DialectRegistry.classRegistry.keySet()) {
      if (key.equalsIgnoreCase(name) || key.toUpperCase().endsWith("." + name.toUpperCase())) {
        operation = key;
      } else if (key.endsWith(".EXECUTEOPERATION")) {
        ddl = key;
      }
    }
    Vector items = null;
    try {
      // A procedure file of that name in Location runs in place of a HarperDB operation.
      items = operation == null ? LocationSchema.runProcedure(connection, name, input) : null;
      operation = operation != null ? operation : ddl;
      if (operation.endsWith(".EXECUTEOPERATION")) {
        // The generic operation op learns from the input which operation to run.
        input.setValue("operationname", name);
      }
      items = items != null ? items : connection.run(connection.getEngine().createOperation(operation), input);
    } catch (ScriptException e) {
      throw new SQLException(e.getMessage(), e);
    }
    // A query op gives its columns' schema rows before its data rows.
    items.removeIf(o -> "true".equals(((ResultItemData) o).getValue("@isschema")));
    // A LinkedHashSet keeps each column once, in the order the items first show it. Columns
    // starting with "@" are internal and are left out.
    java.util.Set<String> names = new java.util.LinkedHashSet<String>();
    for (Object o : items) {
      for (String column : ((ResultItemData) o).getNames()) {
        if (!column.startsWith("@")) {
          names.add(column);
        }
      }
    }
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (String column : names) {
      // Every column of a procedure result is reported as VARCHAR with size 2000.
      columns.add(new ColumnInfo(column, Types.VARCHAR, 2000));
    }
    RowStore store = new RowStore();
    for (Object o : items) {
      String[] row = new String[columns.size()];
      int i = 0;
      for (String column : names) {
        // Each row has one slot per column, filled from that item's value of the same name.
        row[i++] = ((ResultItemData) o).getValue(column);
      }
      store.add(row);
    }
    return new DriverResultSet(new ScrollableResultSet(connection, new ResultMeta(columns.toArray(new ColumnInfo[0])), store), this);
  }

  protected ResultSet keys(List<String> keys) {
    // One row per key, in a single VARCHAR column named "id".
    RowStore store = new RowStore();
    for (String key : keys) {
      store.add(new String[] {key});
    }
    ColumnInfo[] columns = {new ColumnInfo("id", Types.VARCHAR, 255)};
    return new DriverResultSet(new ScrollableResultSet(connection, new ResultMeta(columns), store), this);
  }

  @Override
  public QueryResult openCursor(QueryMetadata table) throws ScriptException {
    // Only the source rows of an INSERT ... SELECT are left here for the write. Without them, the
    // sink refuses.
    if (cursor == null) {
      throw new ScriptException("InvalidStatement", "The statement has no rows to write to " + table.getName() + ".");
    }
    return cursor;
  }

  @Override
  public void defineColumns(ColumnInfo[] columns) {
  }

  @Override
  public void addResult(String name, Item row) {
    // Only LastResultInfo rows are kept, as copies. run reads them once runStatement returns.
    if ("LastResultInfo".equals(name)) {
      Item copy = ItemFactory.create();
      copy.copyFrom(row);
      lastResultInfo.add(copy);
    }
  }

  @Override
  public void addBatch(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("addBatch");
  }

  @Override
  public void cancel() throws SQLException {
  }

  @Override
  public void clearBatch() throws SQLException {
    throw new SQLFeatureNotSupportedException("clearBatch");
  }

  @Override
  public void clearWarnings() throws SQLException {
  }

  @Override
  public void close() throws SQLException {
    // Later execute calls fail in parse. A result set already handed out stays with its caller.
    closed = true;
    resultSet = null;
  }

  @Override
  public void closeOnCompletion() throws SQLException {
  }

  @Override
  public boolean execute(String a0) throws SQLException {
    return run(parse(a0));
  }

  @Override
  public boolean execute(String a0, String[] a1) throws SQLException {
    // The column names are ignored, because run gathers generated keys for every write anyway.
    return execute(a0);
  }

  @Override
  public boolean execute(String a0, int[] a1) throws SQLException {
    return execute(a0);
  }

  @Override
  public boolean execute(String a0, int a1) throws SQLException {
    return execute(a0);
  }

  @Override
  public int[] executeBatch() throws SQLException {
    throw new SQLFeatureNotSupportedException("executeBatch");
  }

  @Override
  public ResultSet executeQuery(String a0) throws SQLException {
    // The statement has already run by the time this throws.
    if (!execute(a0)) {
      throw new SQLException("The statement returns no result set.");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate(String a0) throws SQLException {
    if (execute(a0)) {
      throw new SQLException("The statement returns a result set.");
    }
    return updateCount;
  }

  @Override
  public int executeUpdate(String a0, String[] a1) throws SQLException {
    return executeUpdate(a0);
  }

  @Override
  public int executeUpdate(String a0, int a1) throws SQLException {
    return executeUpdate(a0);
  }

  @Override
  public int executeUpdate(String a0, int[] a1) throws SQLException {
    return executeUpdate(a0);
  }

  @Override
  public Connection getConnection() throws SQLException {
    return connection;
  }

  @Override
  public int getFetchDirection() throws SQLException {
    return ResultSet.FETCH_FORWARD;
  }

  @Override
  public int getFetchSize() throws SQLException {
    return fetchSize;
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException {
    // Never null: a statement with no keys gives an empty one-column result.
    return generatedKeys != null ? generatedKeys : keys(new java.util.ArrayList<String>());
  }

  @Override
  public int getMaxFieldSize() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxRows() throws SQLException {
    return maxRows;
  }

  @Override
  public boolean getMoreResults() throws SQLException {
    // There is only ever one result, so moving on leaves no result set and an update count of -1.
    resultSet = null;
    updateCount = -1;
    return false;
  }

  @Override
  public boolean getMoreResults(int a0) throws SQLException {
    return getMoreResults();
  }

  @Override
  public int getQueryTimeout() throws SQLException {
    return 0;
  }

  @Override
  public ResultSet getResultSet() throws SQLException {
    return resultSet;
  }

  @Override
  public int getResultSetConcurrency() throws SQLException {
    return ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    return ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public int getResultSetType() throws SQLException {
    return resultSetType;
  }

  @Override
  public int getUpdateCount() throws SQLException {
    // A statement that gave a result set reports -1.
    return resultSet != null ? -1 : updateCount;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException {
    return false;
  }

  @Override
  public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override
  public boolean isPoolable() throws SQLException {
    return false;
  }

  @Override
  public boolean isWrapperFor(Class<?> a0) throws SQLException {
    return a0.isInstance(this);
  }

  @Override
  public void setCursorName(String a0) throws SQLException {
  }

  @Override
  public void setEscapeProcessing(boolean a0) throws SQLException {
  }

  @Override
  public void setFetchDirection(int a0) throws SQLException {
  }

  @Override
  public void setFetchSize(int a0) throws SQLException {
    // Stored as given, and read on the next query.
    fetchSize = a0;
  }

  @Override
  public void setMaxFieldSize(int a0) throws SQLException {
  }

  @Override
  public void setMaxRows(int a0) throws SQLException {
    maxRows = a0;
  }

  @Override
  public void setPoolable(boolean a0) throws SQLException {
  }

  @Override
  public void setQueryTimeout(int a0) throws SQLException {
  }

  @Override
  public <T> T unwrap(Class<T> a0) throws SQLException {
    // Unwraps only to a type this statement already is.
    if (!a0.isInstance(this)) {
      throw new SQLException("Not a wrapper for " + a0.getName());
    }
    return a0.cast(this);
  }
}
