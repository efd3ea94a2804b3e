package ObriLia;

/**
 * A link of a chain of conditions: left operator right, then the next link (or null).
 */
public interface ConditionalOperand {
  Expression getLeft();

  String getOperator();

  Expression getRight();

  Expression getNext();
}
