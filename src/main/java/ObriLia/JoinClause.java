package ObriLia;

/**
 * A JOIN of a SELECT's FROM: its kind, the joined table and its ON condition (none for CROSS).
 */
public class JoinClause {
  private final JoinType type;
  private final QueryMetadata table;
  private final Expression condition;

  public JoinClause(JoinType type, QueryMetadata table, Expression condition) {
    this.type = type;
    this.table = table;
    this.condition = condition;
  }

  public JoinType getJoinType() {
    return type;
  }

  public QueryMetadata getTable() {
    return table;
  }

  /** The ON condition, or null. */
  public Expression getCondition() {
    return condition;
  }

  /** The expression a join inside an expression chain joins; the parser makes none, so null. */
  public Expression getExpression() {
    return null;
  }

  /** The operator a join inside an expression chain joins with, or null. */
  public Operator getOperator() {
    return null;
  }

  public boolean isNegated() {
    return false;
  }

  /** A filter the join applies besides its ON condition; the parser makes none, so null. */
  public Expression getFilter() {
    return null;
  }
}
