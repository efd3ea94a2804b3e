package ObriLia;

/**
 * The SQL of the cache database (CacheTableStatement's "Sqlite" dialect): one schema, so tables
 * are named without catalog or schema, and identifiers in backquotes, which SQLite takes as MariaDB
 * does.
 */
public class SqliteDialect extends SqlDialect {
  @Override
  public String getName() {
    return "Sqlite";
  }

  @Override
  protected char openQuote() {
    // The same backquote opens and closes an identifier.
    return '`';
  }

  @Override
  protected char closeQuote() {
    return '`';
  }

  @Override
  public boolean writesSchemas() {
    // False, so table names are written without a catalog or schema prefix.
    return false;
  }
}
