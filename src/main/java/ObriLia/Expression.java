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
    return alias != null && !alias.isEmpty();
  }

  @Override
  public String getAliasName() {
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
      return new BaseSqlWriter(new SqlDialect()).renderExpr(this);
    } catch (Exception e) {
      return getClass().getSimpleName();
    }
  }
}
