package ObriLia;

/**
 * An operation: left operator right, such as a + 1, a = b, a AND b, a IN (list), a LIKE 'x%',
 * a IS NULL or a BETWEEN (list of two bounds). The unary NOT and NEGATE have no left operand.
 */
public class BinaryExpression extends Expression implements Condition {
  private final Operator operator;
  private final Expression left;
  private final Expression right;

  public BinaryExpression(Operator operator, Expression left, Expression right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  @Override
  public Operator getOperator() {
    return operator;
  }

  /** The left operand; null for NOT and NEGATE. */
  public Expression getLeft() {
    return left;
  }

  public Expression getRight() {
    return right;
  }

  @Override
  protected String displayText() {
    // With no left operand the leading space goes too, giving "NOT x" rather than " NOT x".
    return (left == null ? "" : left.displayText() + " ") + operator.getSql() + " " + right.displayText();
  }
}
