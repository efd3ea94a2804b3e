package ObriLia;

/**
 * A parameter, ? or named (@name), numbered from 1 in the order of the statement's text. Until a
 * value is bound it is written as ?; once bound it is a literal, which the SQL writer quotes like
 * any other.
 */
public class ParameterMarker extends Constant {
  private final int index;
  private final String name;

  public ParameterMarker(int index, String name) {
    // Starts with no value, so a new marker is unbound and written as ?.
    super((TypedValue) null);
    this.index = index;
    this.name = name;
  }

  /** The parameter as written: ? or @name. */
  @Override
  public String getName() {
    return name;
  }

  public int getIndex() {
    return index;
  }

  public boolean isBound() {
    // Bound exactly while a value is set. Binding null makes the marker unbound again.
    return getValue() != null;
  }

  /** Binds the value; null unbinds the parameter. */
  public void bind(TypedValue value) {
    setValue(value);
  }
}
