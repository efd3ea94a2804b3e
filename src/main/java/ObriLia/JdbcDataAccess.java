package ObriLia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * A data provider over a JDBC database (a local or cache database): a statement runs as the SQL
 * its tree writes (the cache's Sqlite dialect, values inlined), or as its text when it has no tree,
 * with the parameters as the values of its ? marks; tables and columns come from the database's
 * JDBC metadata.
 */
public class JdbcDataAccess implements SwitchListener {
  private final ConnectionContext context;
  private final String productName;
  private final DriverLoader loader;
  private Connection connection;

  public JdbcDataAccess(ConnectionContext context, String productName, DriverLoader loader) {
    this.context = context;
    this.productName = productName;
    this.loader = loader;
  }

  /** The open JDBC connection, opened on first use. */
  Connection connection() throws Exception {
    if (connection == null) {
      connection = loader.connect(context.getConnectionString(), new Properties());
    }
    return connection;
  }

  /** The provider of the database's tables and columns: this. */
  public SwitchListener getMetaDataProvider() {
    return this;
  }

  @Override
  public void disconnect() throws Exception {
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }

  @Override
  public Cursor prepare(StatementRequest request) {
    return new Cursor(request);
  }

  @Override
  public QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException {
    QueryTree tree = cursor.getRequest().getQuery();
    String sql = tree.getSql();
    try {
      if (tree.getSqlNode() != null) {
        Binder.bind(tree, params, BindMode.DEFAULT);
        sql = SqlDialect.forName("Sqlite").toSql(tree.getSqlNode());
        params = null;
      }
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
    try (PreparedStatement statement = connection().prepareStatement(sql)) {
      for (int i = 0; params != null && i < params.size(); i++) {
        statement.setObject(i + 1, params.get(i).getValue());
      }
      if (!statement.execute()) {
        return new DriverStatement.Rows(new ColumnInfo[0], new ArrayList<String[]>());
      }
      return rows(statement.getResultSet());
    } catch (ScriptException e) {
      throw e;
    } catch (Exception e) {
      throw new ScriptException(productName, PlatformUtils.getMessage(e), e);
    }
  }

  /** The rows of a JDBC result, held in memory. */
  static QueryResult rows(ResultSet rs) throws SQLException {
    ResultSetMetaData meta = rs.getMetaData();
    ColumnInfo[] columns = new ColumnInfo[meta.getColumnCount()];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new ColumnInfo(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1), Math.max(0, meta.getPrecision(i + 1)));
    }
    List<String[]> rows = new ArrayList<String[]>();
    while (rs.next()) {
      String[] row = new String[columns.length];
      for (int i = 0; i < row.length; i++) {
        row[i] = rs.getString(i + 1);
      }
      rows.add(row);
    }
    return new DriverStatement.Rows(columns, rows);
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {
    List<TableInfo> tables = new ArrayList<TableInfo>();
    try (ResultSet rs = connection().getMetaData().getTables(catalog, schema, table, tableTypes)) {
      while (rs.next()) {
        tables.add(new TableInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), null, null));
      }
    }
    return tables.toArray(new TableInfo[0]);
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    DatabaseMetaData meta = connection().getMetaData();
    try (ResultSet rs = meta.getColumns(catalog, schema, table, null)) {
      while (rs.next()) {
        ColumnInfo column = new ColumnInfo(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"));
        column.setTable(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"));
        columns.add(column);
      }
    }
    return columns.toArray(new ColumnInfo[0]);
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
