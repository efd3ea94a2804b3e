package ObriLia;

/**
 * A rewrite rule for a function call: when it is applicable to a call, rewrite gives the form
 * that HarperDB or the driver's local step takes.
 */
public interface FunctionRule {
  boolean isApplicable(Expression expression);

  /**
   * Called only after isApplicable gave true. When the result has no alias, FromEvaluator gives it
   * the call's label.
   */
  Expression rewrite(Expression expression) throws Exception;
}
