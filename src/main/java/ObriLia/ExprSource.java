package ObriLia;

/**
 * A condition that reads its value from an operand.
 */
public interface ExprSource extends Condition {
  /**
   * The operand the condition takes its value from.
   */
  Condition getOperand();
}
