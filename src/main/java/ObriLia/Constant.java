/*
 * Wraps one literal as a TypedValue that the expression tree reads through getValue; setValue lets
 * a subclass replace it after construction.
 */
package ObriLia;

/**
 * A literal: a string, number, TRUE, FALSE or NULL.
 */
public class Constant extends Expression {
  private TypedValue value;

  public Constant(TypedValue value) {
    this.value = value;
  }

  public Constant(ValueType type, Object raw) {
    this(new TypedValue(type, raw));
  }

  @Override
  public boolean isValue() {
    return value != null;
  }

  @Override
  public TypedValue getValue() {
    return value;
  }

  protected void setValue(TypedValue value) {
    this.value = value;
  }

  /**
   * A null value counts as not numeric rather than failing.
   */
  public boolean isNumeric() {
    return value != null && value.getType() == ValueType.NUMBER;
  }
}
