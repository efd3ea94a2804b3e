package ObriLia;

/**
 * The kinds of join, with their SQL text.
 */
public enum JoinType {
  INNER("INNER JOIN"),
  LEFT("LEFT OUTER JOIN"),
  RIGHT("RIGHT OUTER JOIN"),
  FULL("FULL OUTER JOIN"),
  CROSS("CROSS JOIN"),
  NATURAL("NATURAL JOIN");

  private final String sql;

  JoinType(String sql) {
    this.sql = sql;
  }

  public String getSql() {
    return sql;
  }
}
