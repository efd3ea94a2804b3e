package ObriLia;

/**
 * A JOIN of a SELECT's FROM: its kind, the joined table and its ON condition (none for CROSS).
 */
public class JoinClause {
  /** The kinds of join, with their SQL text. */
  public enum JoinType {
    INNER("INNER JOIN"),
    LEFT("LEFT OUTER JOIN"),
    RIGHT("RIGHT OUTER JOIN"),
    FULL("FULL OUTER JOIN"),
    CROSS("CROSS JOIN");

    private final String sql;

    JoinType(String sql) {
      this.sql = sql;
    }

    public String getSql() {
      return sql;
    }
  }

  private final JoinType type;
  private final QueryMetadata table;
  private final Expression condition;

  public JoinClause(JoinType type, QueryMetadata table, Expression condition) {
    this.type = type;
    this.table = table;
    this.condition = condition;
  }

  public JoinType getType() {
    return type;
  }

  public QueryMetadata getTable() {
    return table;
  }

  /** The ON condition, or null. */
  public Expression getCondition() {
    return condition;
  }
}
