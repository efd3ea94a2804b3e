package ObriLia;

/**
 * An operation on one operand.
 */
public interface UnaryOperand {
  /**
   * The one operand the operation applies to.
   */
  Expression getOperand();
}
