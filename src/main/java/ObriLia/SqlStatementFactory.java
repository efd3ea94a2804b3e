package ObriLia;

/**
 * Makes the statement of a query's kind: SystemTableWriter for a SELECT from a system table
 * (sys_*), else a plain SqlStatement.
 */
public class SqlStatementFactory {
  public SqlStatement create(DriverConnection connection, int kind, String sql) throws ScriptException {
    return create(connection, SqlParser.parse(sql));
  }

  public SqlStatement create(DriverConnection connection, QueryTree query) {
    QueryMetadata table = query.getSqlNode() instanceof SelectNode ? query.getSqlNode().getTableRef() : null;
    SqlStatement statement = table != null && table.getName() != null && table.getName().toLowerCase().startsWith("sys_")
        ? new SystemTableWriter() : new SqlStatement();
    statement.connection = connection;
    statement.context = new SessionContext(connection);
    statement.query = query;
    return statement;
  }
}
