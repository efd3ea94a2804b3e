package ObriLia;

/**
 * A procedure call: EXEC name [param = value, …] or CALL name(value, …). Named parameters carry
 * their name as the expression's alias.
 */
public class ExecNode extends SqlNode {
  private final String procedureName;
  /**
   * Positional and named parameters share this one list in call order; a named parameter is the
   * one that has an alias.
   */
  private final ExprList<Expression> parameters = new ExprList<Expression>();

  public ExecNode(String procedureName) {
    this.procedureName = procedureName;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public ExprList<Expression> getParameters() {
    return parameters;
  }
}
