package ObriLia;

/**
 * The operators of expressions, with their SQL text and precedence (a higher one binds tighter).
 * NOT and NEGATE are unary; IS and IS_NOT take NULL on the right; IN and NOT_IN take a list or a
 * subquery, BETWEEN and NOT_BETWEEN a list of two bounds.
 */
public enum Operator {
  OR("OR", 1),
  AND("AND", 2),
  /**
   * Looser than comparisons: NOT a = b is NOT (a = b).
   */
  NOT("NOT", 3),
  EQUAL("=", 4),
  NOT_EQUAL("<>", 4),
  LESS("<", 4),
  LESS_EQUAL("<=", 4),
  GREATER(">", 4),
  GREATER_EQUAL(">=", 4),
  LIKE("LIKE", 4),
  NOT_LIKE("NOT LIKE", 4),
  IN("IN", 4),
  NOT_IN("NOT IN", 4),
  BETWEEN("BETWEEN", 4),
  NOT_BETWEEN("NOT BETWEEN", 4),
  IS("IS", 4),
  IS_NOT("IS NOT", 4),
  /**
   * Between comparisons and arithmetic: a || b + c is a || (b + c).
   */
  CONCAT("||", 5),
  PLUS("+", 6),
  MINUS("-", 6),
  MULTIPLY("*", 7),
  DIVIDE("/", 7),
  MODULO("%", 7),
  /**
   * Binds tightest, so -a * b is (-a) * b. Its text "-" is the same as MINUS, so getSql alone does
   * not tell the two apart.
   */
  NEGATE("-", 8);

  private final String sql;
  private final int precedence;

  Operator(String sql, int precedence) {
    this.sql = sql;
    this.precedence = precedence;
  }

  public String getSql() {
    return sql;
  }

  public int getPrecedence() {
    return precedence;
  }

  /** True for NOT and NEGATE, which have no left operand. */
  public boolean isUnary() {
    return this == NOT || this == NEGATE;
  }

  /** True for the operators whose result is a truth value. */
  public boolean isCondition() {
    // Covers OR through IS_NOT; a new operator's precedence decides whether it counts as a
    // condition.
    return precedence <= 4;
  }
}
