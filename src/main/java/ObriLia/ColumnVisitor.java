package ObriLia;

/**
 * Told of each column a query's select item gives (with the query, its table and the item), and of
 * each item that was skipped with the error that made it so; setting abort[0] stops the visit.
 */
public interface ColumnVisitor {
  void addColumn(Subquery query, QueryMetadata metadata, NamedItem item, ColumnInfo info);

  /**
   * abort is a one-element array so the visitor can answer; setting it true stops the visit.
   */
  void onSkipped(Subquery query, QueryMetadata metadata, NamedItem item, ScriptException error, boolean[] abort);
}
