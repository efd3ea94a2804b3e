package ObriLia;

/**
 * The operators that join two queries, with their SQL text.
 */
public enum SetOperator {
  UNION("UNION"),
  UNION_ALL("UNION ALL"),
  EXCEPT("EXCEPT"),
  INTERSECT("INTERSECT");

  private final String sql;

  SetOperator(String sql) {
    this.sql = sql;
  }

  public String getSql() {
    return sql;
  }

  @Override
  public String toString() {
    // toString gives the SQL text, so UNION_ALL prints as "UNION ALL" when placed into a
    // statement.
    return sql;
  }
}
