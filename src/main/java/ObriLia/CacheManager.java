package ObriLia;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of a connection and its local database: the database CacheConnection names (a MariaDB
 * URL through MariaDBDataAccess, another JDBC URL through the CacheDriver class), else a SQLite file
 * (cache.db) in the CacheLocation folder, or in the system's temporary folder when that folder does
 * not exist. As a data provider it runs a statement through the cache: a CACHE statement copies its
 * rows from HarperDB into its cache table; a SELECT is answered from the cache database, its tables
 * copied there first unless CacheDecider lets the cached rows stand.
 */
public class CacheManager implements SwitchListener {
  /** When each cache table was last written: the cache database's URL and the table's name (lower case) to the time. */
  private static final Map<String, Long> CACHED = new ConcurrentHashMap<String, Long>();
  private final DriverConnection connection;
  private SwitchListener database;

  public CacheManager(DriverConnection connection) {
    this.connection = connection;
  }

  private String url() {
    String url = connection.getProperty("CacheConnection");
    if (!PlatformUtils.isEmpty(url)) {
      return url;
    }
    String folder = connection.getProperty("CacheLocation");
    // A CacheLocation that is missing or not a folder falls back to java.io.tmpdir.
    folder = folder != null && new File(folder).isDirectory() ? folder : System.getProperty("java.io.tmpdir");
    return "jdbc:sqlite:" + new File(folder, "cache.db").getPath();
  }

  /** The cache database, a data provider over its JDBC connection. */
  @Override
  public synchronized SwitchListener connect() throws Exception {
    // Made once per manager and then reused; synchronized so concurrent callers share one
    // database.
    if (database == null) {
      ConnectionContext context = new ConnectionContext(connection, url());
      // With no CacheConnection, url() is the SQLite file, so the SQLite driver is loaded.
      if (PlatformUtils.isEmpty(connection.getProperty("CacheConnection"))) {
        database = new JdbcDataAccess(context, "SQLite", DriverLoader.load("org.sqlite.JDBC"));
      } else if (MariaDBDataAccess.acceptsUrl(url())) {
        database = new MariaDBDataAccess(context);
      } else {
        database = new JdbcDataAccess(context, "JDBC", DriverLoader.load(connection.getProperty("CacheDriver")));
      }
    }
    return database;
  }

  /** True when the table was written to the cache less than the tolerance (ms) ago. */
  public boolean isCached(String table, long tolerance) {
    // The key includes the URL, so the same table name in two cache databases is tracked apart.
    // Names match in lower case.
    Long time = CACHED.get(url() + "|" + table.toLowerCase());
    // The age must be strictly under the tolerance: with 600000 ms, a table written 5 minutes ago
    // counts as cached, one written 10 minutes ago does not.
    return time != null && System.currentTimeMillis() - time < tolerance;
  }

  /**
   * Makes the cache table (named key) anew with the rows' columns, numbers as BIGINT or DOUBLE and
   * the rest as TEXT, and writes the rows into it, none for CACHE SCHEMA ONLY. Gives the rows written.
   */
  public QueryResult store(String key, QueryTree query, QueryResult rs) throws Exception {
    // Quoting and column types are always SQLite's, whatever database the cache is.
    SqlDialect dialect = SqlDialect.forName("Sqlite");
    String table = dialect.quote(dialect.escapeIdentifier(key));
    ColumnInfo[] columns = rs.getColumns();
    StringBuilder create = new StringBuilder();
    StringBuilder names = new StringBuilder();
    StringBuilder marks = new StringBuilder();
    for (ColumnInfo column : columns) {
      String name = dialect.quote(dialect.escapeIdentifier(column.getAlias()));
      create.append(create.length() > 0 ? ", " : "").append(name).append(' ').append(typeName(column.getDataType()));
      names.append(names.length() > 0 ? ", " : "").append(name);
      // One ? per column, in the same order as names.
      marks.append(marks.length() > 0 ? ", ?" : "?");
    }
    // Dropping first makes the table match the current columns, and all old rows go with it.
    update("DROP TABLE IF EXISTS " + table, null);
    update("CREATE TABLE " + table + " (" + create + ")", null);
    List<String[]> rows = new ArrayList<String[]>();
    // Schema only reads no rows and leaves the table empty.
    while (!query.isSchemaOnly() && rs.next()) {
      String[] row = new String[columns.length];
      ParameterList values = new ParameterList();
      for (int i = 0; i < row.length; i++) {
        // A column without a value is stored as NULL.
        row[i] = rs.hasValue(i) ? rs.getValue(i) : null;
        // Each value carries its column's type for binding.
        values.add(new Parameter(columns[i].getAlias(), columns[i].getDataType(), row[i]));
      }
      update("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", values);
      // The rows are kept for the returned result, since rs is read once and then closed.
      rows.add(row);
    }
    rs.close();
    // The time is stamped only after every row is written, so a failed copy is not counted as
    // cached.
    CACHED.put(url() + "|" + key.toLowerCase(), System.currentTimeMillis());
    return new DriverStatement.Rows(columns, rows);
  }

  private static String typeName(int type) {
    switch (type) {
      case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
        return "BIGINT";
      case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC:
        return "DOUBLE";
      default:
        return "TEXT";
    }
  }

  private void update(String sql, ParameterList values) throws Exception {
    SwitchListener db = connect();
    // The result is closed at once; only the update's effect is wanted.
    db.run(db.prepare(new StatementRequest(new QueryTree(sql, null, null))), values, 0).close();
  }

  /** Rows of HarperDB, read through the connection's statement pipeline. */
  private QueryResult read(QueryTree tree, ParameterList params) throws ScriptException {
    // This goes through the connection's provider, so the rows come from HarperDB rather than the
    // cache.
    SwitchListener provider = connection.getProvider();
    return provider.run(provider.prepare(new StatementRequest(tree)), params, 0);
  }

  @Override
  public Cursor prepare(StatementRequest request) {
    return new Cursor(request);
  }

  @Override
  public QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException {
    QueryTree tree = cursor.getRequest().getQuery();
    try {
      // When the cached rows do not stand, a CACHE statement stores and returns its rows, and a
      // SELECT first copies each of its tables whole.
      if (!new CacheDecider(connection, null).shouldOverride(tree)) {
        if (tree.getCacheTable() != null) {
          return store(tree.getCacheTable(), tree, read(tree, params));
        }
        for (QueryMetadata table : tree.getSelect().getTableRefs()) {
          // SELECT * over catalog, schema and name caches every column, not only the ones the
          // query uses.
          SelectNode all = new SelectNode();
          all.getColumns().add(new Wildcard());
          all.addTable(new QueryMetadata(table.getCatalog(), table.getSchema(), table.getName(), null));
          // The key is the bare table name, the same one CacheDecider asks isCached about.
          store(table.getName(), tree, read(new QueryTree(all), null));
        }
      }
      SwitchListener db = connect();
      // The statement itself then runs on the cache database with the caller's parameters and
      // flags.
      return db.run(db.prepare(new StatementRequest(tree)), params, flags);
    } catch (Exception e) {
      // Every failure leaves as the ScriptException run declares.
      throw ErrorFactory.wrap(e);
    }
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
    return connect().getTables(catalog, schema, table, tableTypes);
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    return connect().getColumns(catalog, schema, table);
  }

  @Override
  public Hashtable<String, TableSchema> getTableSchemas(SqlNode node) {
    return new Hashtable<String, TableSchema>();
  }

  @Override
  public CursorSink getCursorSink() {
    return null;
  }

  @Override
  public SwitchListener getNext() {
    return null;
  }
}
