package ObriLia;

/**
 * Base of a filter on a table's rows by a condition on one of its columns (the path) whose other
 * side another query gives; the filter runs in an execution context.
 */
public abstract class JoinFilter {
  private final Condition condition;
  private ExecutionContext context;

  protected JoinFilter(QueryMetadata alias, String path, Condition condition, boolean left, ExprList<Expression> ors, Comparator2 comparator) {
    this.condition = condition;
  }

  /** A filter like this one on another table, column or condition. */
  protected abstract JoinFilter newInstance(QueryMetadata alias, String path, Condition condition, boolean left, ExprList<Expression> ors, Comparator2 comparator);

  /** Readies the filter to run in the context. */
  public void prepare(ExecutionContext context) {
    this.context = context;
  }

  public ExecutionContext getContext() {
    return context;
  }

  /** The condition the filter stands for. */
  public Condition getCondition() {
    return condition;
  }
}
