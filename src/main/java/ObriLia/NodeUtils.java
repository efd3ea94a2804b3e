package ObriLia;

/**
 * Helpers for the nodes of a statement.
 */
final class NodeUtils {
  private NodeUtils() {
  }

  /** True when an argument is computed by an expression, such as a + 1, not a column or a value. */
  static boolean needsRewrite(ExprList<Expression> arguments) {
    for (Expression argument : arguments) {
      // One computed argument is enough; an empty list gives false.
      if (argument.isComputed()) {
        return true;
      }
    }
    return false;
  }
}
