package ObriLia;

import java.util.List;

/**
 * The dialect of a MySQL-like database that a cache reaches through a JDBC driver (SingleStore):
 * the driver's class, identifiers in backquotes, and the SQL that upserts a staging table's rows
 * into a table, which each database writes its own way.
 */
public abstract class BaseDialect extends SqlDialect {
  public abstract String getDriverClassName();

  protected abstract SqlDialect createDialect();

  @Override
  public SqlDialect newInstance() {
    // Returns a new dialect on each call, made by the subclass.
    return createDialect();
  }

  @Override
  protected char openQuote() {
    // Backquotes are how MySQL-like databases quote identifiers.
    return '`';
  }

  @Override
  protected char closeQuote() {
    return '`';
  }

  /** The identifier quoted. */
  public String quoteIdentifier(String name) {
    // Escaping comes first, so the backquotes that quote adds are not escaped.
    return quote(escapeIdentifier(name));
  }

  /** The statement that upserts the source table's rows into the destination table by the key columns (the indexes in columns). */
  public abstract String buildUpsertSql(String destTablePath, String sourceTable, List<String> columns, int[] keyIndexes) throws Exception;
}
