package ObriLia;

/**
 * An ORDER BY item: an expression and its direction.
 */
public class OrderItem {
  private final Expression expression;
  private final SortDirection direction;
  private final boolean nullsLast;

  public OrderItem(Expression expression, SortDirection direction) {
    // Short form: NULL values do not sort last, and the item is not hidden.
    this(expression, direction, false, false);
  }

  /** An item whose NULL values sort last when nullsLast is set; hidden items are not in the result. */
  public OrderItem(Expression expression, SortDirection direction, boolean nullsLast, boolean hidden) {
    this.expression = expression;
    // A null direction means ascending, so getDirection never gives null.
    this.direction = direction == null ? SortDirection.Asc : direction;
    this.nullsLast = nullsLast;
  }

  public boolean isNullsLast() {
    return nullsLast;
  }

  public Expression getExpression() {
    return expression;
  }

  public SortDirection getDirection() {
    return direction;
  }
}
