package ObriLia;

/**
 * Base of the function rewrite rules.
 */
public abstract class BaseFunctionRule implements FunctionRule {
  /** True when the expression calls the named function. */
  protected boolean isFunction(String name, Expression expression) {
    // Only a FunctionCall matches; the names are compared by NameUtils.equalNames.
    return expression instanceof FunctionCall && NameUtils.equalNames(name, expression.getName());
  }

  /** A call of the named function with the arguments, under the original call's alias. */
  protected FunctionCall rewriteCall(String name, ExprList<Expression> arguments, FunctionCall original) {
    // The alias and options carry over, so the rewritten call keeps its result name.
    return new FunctionCall(name, original.getAlias(), arguments, original.getOptions());
  }
}
