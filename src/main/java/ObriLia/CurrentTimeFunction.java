/*
 * Rewrite rule for CURTIME calls: with no arguments the call becomes CURRENT_TIME through
 * rewriteCall, keeping the same empty list; with any arguments it is returned unchanged.
 */
package ObriLia;

class CurrentTimeFunction extends BaseFunctionRule implements FunctionRule {

  private final static String CURRENT_TIME_NAME = "CURTIME";

  @Override
  public Expression rewrite(Expression expression) throws Exception {
    ExprList l = ((FunctionCall)expression).getArguments();

    if (l.size() == 0) {
      return rewriteCall("CURRENT_TIME", l, (FunctionCall)expression);

    } else {
      return expression;
    }
  }

  @Override
  public boolean isApplicable(Expression node) {
    return isFunction(CURRENT_TIME_NAME, node);
  }
}
