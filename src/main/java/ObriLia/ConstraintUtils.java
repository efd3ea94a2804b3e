package ObriLia;

/**
 * Helpers for the operations that chain expressions (Expression.getConstraintSet()).
 */
final class ConstraintUtils {
  private ConstraintUtils() {
  }

  /** Adds the chain's operations that follow the expression, in order. */
  static void addNested(ExprList<JoinClause> chain, Expression e) {
    // Stops at a null expression or at one with no constraint set; a null start adds nothing.
    while (e != null && e.hasConstraintSet()) {
      chain.add(e.getConstraintSet());
      e = e.getConstraintSet().getExpression();
    }
  }
}
