package ObriLia;

/**
 * A branch of a CASE: the condition and the result it gives when the condition holds (or null).
 */
public interface CaseOperand {
  Expression getCondition();

  Expression getResult();
}
