package ObriLia;

/**
 * Base of a filter whose values come from another query's rows, such as IN (SELECT ...): load
 * reads the rows into the values the filter stands for.
 */
public abstract class InFilterBase extends JoinFilter {
  private ExprValue collected;

  protected InFilterBase(QueryMetadata alias, String path, Condition condition, boolean left, boolean in, ExprList<Expression> ors, Comparator2 comparator) {
    super(alias, path, condition, left, ors, comparator);
  }

  /** True when the rows can feed the filter. */
  protected abstract boolean hasNextRow(QueryResult rows) throws Exception;

  protected abstract ExprValue collectRows(QueryResult rows) throws Exception;

  /** Reads the other query's rows; a query whose rows can not feed the filter is refused. */
  public void load(QueryResult rows) throws Exception {
    // Refused before reading, so no rows are collected; the message names the operator and the
    // column count.
    if (!hasNextRow(rows)) {
      throw new ScriptException("SQL", "The subquery of " + getCondition().getOperator().getSql() + " must give one column, not " + rows.getColumnCount() + ".");
    }
    collected = collectRows(rows);
    // The rows are closed only after collecting succeeds; a failure leaves them open for the
    // caller.
    rows.close();
  }

  /**
   * Null until load has run.
   */
  protected ExprValue getCollectedValues() {
    return collected;
  }
}
