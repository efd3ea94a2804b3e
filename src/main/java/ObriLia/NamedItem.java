package ObriLia;

/**
 * An item of a select list, GROUP BY list, column list or SET list: an expression that may carry
 * an alias. In INSERT and UPDATE lists a column also carries the value it is given.
 */
public interface NamedItem {
  /** The column's or function's own name; null for other expressions. */
  String getName();

  /** The alias given with AS, or null. */
  String getAlias();

  /**
   * Only an item without an alias, and that is not a column, counts for NodeKind.AnonymousAlias.
   */
  boolean hasAlias();

  /** The name the item shows in a result: its alias, else its own text, such as COUNT(*). */
  String getAliasName();

  /** The table a column is qualified with, or null. */
  QueryMetadata getMetadata();

  /** The table name or alias a column is qualified with, or null. */
  String getTableName();

  /** The value an INSERT or UPDATE gives the column, or null. */
  Expression getValueExpression();
}
