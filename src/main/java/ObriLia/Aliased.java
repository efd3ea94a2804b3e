package ObriLia;

/**
 * An expression given a name, that holds the expression it names.
 */
public interface Aliased {
  /**
   * The expression behind the name, not the alias itself.
   */
  Expression getExpression();
}
