package ObriLia;

/**
 * Makes Functions of the expressions of a select list: a subclass maps the function calls and
 * function queries it knows; any other expression is computed on the row as it stands.
 */
public abstract class FunctionMapperBase {
  protected abstract Function mapFunction(FunctionNode node) throws Exception;

  protected abstract Function mapCall(FunctionCall call) throws Exception;

  /**
   * Function calls go to mapCall; mapFunction is not reached from here.
   */
  public Function mapExpression(Expression expression) throws Exception {
    if (expression instanceof FunctionCall) {
      return mapCall((FunctionCall) expression);
    }
    // The expression is captured and computed again on each row passed in.
    return context -> context.evaluate(expression);
  }
}
