package ObriLia;

/**
 * Builds expressions from their parts.
 */
final class ExpressionBuilder {
  private ExpressionBuilder() {
  }

  /**
   * The operation left op right, under NOT when negated; the join type and condition of a join
   * are no part of an expression.
   */
  static Expression combine(Expression left, Expression right, Operator op, JoinType joinType, boolean negated,
      Expression condition) {
    // joinType and condition are taken and dropped.
    Expression e = new BinaryExpression(op, left, right);
    // NOT has no left operand, so the negated form is NOT (left op right).
    return negated ? new BinaryExpression(Operator.NOT, null, e) : e;
  }
}
