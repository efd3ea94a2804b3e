package ObriLia;

/**
 * Makes the statement of a query's kind: CacheQueryStatement for CACHE [table] SELECT,
 * CacheTableStatement for CACHE table, with Offline for a query, and with AutoCache for a SELECT
 * from tables (no subquery),
 * SystemTableWriter for a SELECT from a system table (sys_*), else a plain SqlStatement.
 */
public class SqlStatementFactory {
  public SqlStatement create(DriverConnection connection, int kind, String sql) throws ScriptException {
    return create(connection, SqlParser.parse(sql));
  }

  public SqlStatement create(DriverConnection connection, QueryTree query) {
    // Only a SELECT gives a table. The sys_ test ignores case because the name is lower-cased, so
    // SYS_X counts as a system table.
    QueryMetadata table = query.getSqlNode() instanceof SelectNode ? query.getSqlNode().getTableRef() : null;
    SqlStatement statement = table != null && table.getName() != null && table.getName().toLowerCase().startsWith("sys_")
        ? new SystemTableWriter() : new SqlStatement();
    boolean offline = connection.getConfigFlag("Offline", false) && query.getSelect() != null;
    boolean auto = connection.getConfigFlag("AutoCache", false) && table != null
        && query.getSelect().getTableRefs().stream().noneMatch(QueryMetadata::isSubquery);
    // A cache query is checked first and wins over every other kind.
    if (query.isCacheQuery()) {
      CacheQueryStatement cache = new CacheQueryStatement();
      cache.cacheQuery = true;
      statement = cache;
    } else if (query.getCacheTable() != null || !(statement instanceof SystemTableWriter) && (offline || auto)) {
      CacheTableStatement cache = new CacheTableStatement();
      cache.cacheRequested = query.getCacheTable() != null;
      statement = cache;
    }
    statement.connection = connection;
    // Each statement gets its own session context on the connection.
    statement.context = new SessionContext(connection);
    statement.query = query;
    return statement;
  }
}
