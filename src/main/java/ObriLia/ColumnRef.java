package ObriLia;

/**
 * A column reference: a, t.a or s.t.a. In INSERT and UPDATE lists it also holds the value the
 * statement gives the column.
 */
public class ColumnRef extends Expression {
  private final QueryMetadata metadata;
  private final String name;
  private Expression valueExpression;

  public ColumnRef(String name) {
    // Without metadata the reference is unqualified and getTableName gives null.
    this(null, name, null);
  }

  public ColumnRef(QueryMetadata metadata, String name) {
    this(metadata, name, null);
  }

  /** A column given a value, as an INSERT or UPDATE writes it. */
  public ColumnRef(String name, Expression value) {
    this(null, name, null);
    // The value is set after chaining, because the three-argument constructor takes an alias, not
    // a value.
    this.valueExpression = value;
  }

  public ColumnRef(QueryMetadata metadata, String name, String alias) {
    this.metadata = metadata;
    this.name = name;
    setAlias(alias);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public QueryMetadata getMetadata() {
    return metadata;
  }

  @Override
  public String getTableName() {
    return metadata == null ? null : metadata.getName();
  }

  @Override
  public Expression getValueExpression() {
    return valueExpression;
  }

  public void setValueExpression(Expression valueExpression) {
    this.valueExpression = valueExpression;
  }

  /** A result column shows a column's own name, without its qualifier. */
  @Override
  public String getAliasName() {
    // Without an alias, t.a shows as a.
    return hasAlias() ? getAlias() : name;
  }

  @Override
  protected String displayText() {
    // The qualifier is the metadata's string form, joined to the name with a dot.
    return metadata == null ? name : metadata + "." + name;
  }
}
