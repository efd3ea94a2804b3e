package ObriLia;

/**
 * A pipeline stage that runs the queries an expression holds, such as a scalar subquery: it
 * prepares a query through a data provider, then runs it.
 */
public interface ParentExpr extends SwitchListener {
  /** The pipeline this stage belongs to, from its first stage. */
  SwitchListener getParent();

  /** Prepares the query through the provider; the columns, when given, are those it gives. */
  Cursor execute(SwitchListener factory, QueryTree query, TableSchema columns) throws ScriptException;

  /**
   * Runs a prepared query; its columns replace those of the list. Schema only gives the columns
   * and no rows.
   */
  QueryResult execute(Cursor plan, ColumnList columns, int flags, boolean schemaOnly) throws ScriptException;
}
