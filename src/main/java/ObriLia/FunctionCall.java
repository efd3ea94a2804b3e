package ObriLia;

/**
 * A function call such as COUNT(*), SUM(DISTINCT x), CAST(x AS type) or EXTRACT(part FROM x).
 * CAST holds the type name and EXTRACT the part as a string constant: CAST(x, 'INT'),
 * EXTRACT('YEAR', x).
 */
public class FunctionCall extends Expression {
  /** The option of an aggregate over distinct values, as in COUNT(DISTINCT x). */
  public static final int DISTINCT = 1;

  private final String name;
  private final ExprList<Expression> arguments;
  private final int options;

  public FunctionCall(String name, ExprList<Expression> arguments) {
    // No alias and no options, so the call is not DISTINCT.
    this(name, null, arguments, 0);
  }

  public FunctionCall(String name, String alias, ExprList<Expression> arguments) {
    this(name, alias, arguments, 0);
  }

  public FunctionCall(String name, String alias, ExprList<Expression> arguments, int options) {
    this.name = name;
    // A null argument list becomes an empty one, so getArguments() never gives null.
    this.arguments = arguments == null ? new ExprList<Expression>() : arguments;
    this.options = options;
    setAlias(alias);
  }

  @Override
  public String getName() {
    return name;
  }

  public ExprList<Expression> getArguments() {
    return arguments;
  }

  public int getOptions() {
    return options;
  }

  public boolean isDistinct() {
    return (options & DISTINCT) != 0;
  }

  /** The call as a result column shows it when it has no alias, such as SUM(price). */
  @Override
  protected String displayText() {
    // SUM(DISTINCT price) shows as written; arguments are joined by a comma with no space, as in
    // f(a,b).
    StringBuilder sb = new StringBuilder(name).append('(').append(isDistinct() ? "DISTINCT " : "");
    for (int i = 0; i < arguments.size(); i++) {
      // Arguments show their own text, not their aliases.
      sb.append(i > 0 ? "," : "").append(arguments.get(i).displayText());
    }
    return sb.append(')').toString();
  }
}
