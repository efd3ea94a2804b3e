package ObriLia;

/**
 * A parameter value given by name (@name, or ? for a positional one), as text, with its
 * java.sql.Types type when it is given one (0 when not).
 */
public class Parameter {
  private final String name;
  private final String value;
  private final int type;

  public Parameter(String name, String value) {
    // An untyped value has type 0.
    this(name, 0, value);
  }

  /** A typed value: a truth value is written 1 or 0 for a numeric type. */
  public Parameter(String name, int type, Object value) {
    this.name = name;
    this.type = type;
    // With a numeric type, true becomes "1" and false "0". Any other value keeps its toString
    // text, and null stays null. A Boolean with type VARCHAR gives "true".
    this.value = value instanceof Boolean && PlatformUtils.isNumericType(type) ? ((Boolean) value ? "1" : "0")
        : value == null ? null : value.toString();
  }

  public int getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
