package ObriLia;

/**
 * A node of an expression: a column, literal, parameter, function call, operation, list or
 * subquery. Its toString() is its SQL text in standard SQL.
 */
public abstract class Expression implements NamedItem {
  private String alias;

  @Override
  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  @Override
  public boolean hasAlias() {
    // An empty alias counts as no alias.
    return alias != null && !alias.isEmpty();
  }

  @Override
  public String getAliasName() {
    // With no alias the result column shows the expression's own text, such as SUM(price).
    return hasAlias() ? alias : displayText();
  }

  /** The text the expression shows as a result column when it has no alias. */
  protected String displayText() {
    return toString();
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public QueryMetadata getMetadata() {
    return null;
  }

  @Override
  public String getTableName() {
    return null;
  }

  @Override
  public Expression getValueExpression() {
    return null;
  }

  /** True for a literal or a bound parameter, whose value getValue() gives. */
  public boolean isValue() {
    return false;
  }

  /** The value of a literal or bound parameter; null for other expressions. */
  public TypedValue getValue() {
    return null;
  }

  @Override
  public String toString() {
    try {
      // Rendered with the standard dialect, not the connection's.
      return new BaseSqlWriter(new SqlDialect()).renderExpr(this);
    } catch (Exception e) {
      // A failed rendering gives the simple class name, so toString() does not throw for a node
      // the writer cannot render.
      return getClass().getSimpleName();
    }
  }

  /** True for a value computed by an expression, such as a + 1: not a column, literal or parameter. */
  public boolean isComputed() {
    // Function calls, operations, lists and subqueries all count as computed.
    return !(this instanceof ColumnRef) && !isValue();
  }

  /** The expression this one only wraps; the parser makes none, so null. */
  public Expression getWrapped() {
    return null;
  }

  public boolean isWrapped() {
    return getWrapped() != null;
  }

  /** The operation that joins the expression to the next one of a chain; the parser makes none. */
  public JoinClause getConstraintSet() {
    return null;
  }

  public boolean hasConstraintSet() {
    return getConstraintSet() != null;
  }
}
