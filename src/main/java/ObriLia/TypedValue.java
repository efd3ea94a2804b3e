package ObriLia;

import java.sql.Types;

/**
 * A literal, bound or computed value with its type. The raw value is the Java object as given: the
 * text of a literal, or a number, a Boolean or a date of a bound parameter or a computed value;
 * null for NULL.
 */
public class TypedValue implements ExprValue {
  private final ValueType type;
  private final Object raw;

  public TypedValue(ValueType type, Object raw) {
    this.type = raw == null ? ValueType.NULL : type;
    this.raw = raw;
  }

  /** The value of a Java object: a Number, Boolean, date or time, or any other object as text. */
  public static TypedValue of(Object value) {
    if (value instanceof Number) {
      return new TypedValue(ValueType.NUMBER, value);
    }
    if (value instanceof Boolean) {
      return new TypedValue(ValueType.BOOLEAN, value);
    }
    if (value instanceof java.util.Date || value instanceof java.time.temporal.Temporal) {
      return new TypedValue(ValueType.DATETIME, value);
    }
    return new TypedValue(ValueType.STRING, value == null ? null : value.toString());
  }

  public ValueType getType() {
    return type;
  }

  @Override
  public Object getValue() {
    return raw;
  }

  @Override
  public boolean isNull() {
    return raw == null;
  }

  @Override
  public int compare(ExprValue to, Comparator2 comparator) {
    return comparator.compare(this, to);
  }

  /** The value as text, or the default when the value is NULL. */
  public String asString(String defaultValue) {
    if (raw == null) {
      return defaultValue;
    }
    if (raw instanceof java.math.BigDecimal) {
      return ((java.math.BigDecimal) raw).toPlainString();
    }
    return raw.toString();
  }

  /** The java.sql.Types type of the value. */
  @Override
  public int getDataType() {
    switch (type) {
      case NUMBER:
        String text = asString("");
        if (raw instanceof Double || raw instanceof Float || !text.matches("[-+]?\\d+")) {
          return Types.DOUBLE;
        }
        return text.length() < 10 ? Types.INTEGER : Types.BIGINT;
      case BOOLEAN:
        return Types.BOOLEAN;
      case DATETIME:
        return Types.TIMESTAMP;
      case NULL:
        return Types.NULL;
      default:
        return Types.VARCHAR;
    }
  }

  @Override
  public String toString() {
    return asString("NULL");
  }
}
