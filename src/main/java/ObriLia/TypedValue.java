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
  private final Comparator2 comparator;

  public TypedValue(ValueType type, Object raw) {
    // A null raw value is always NULL, whatever type is given, so isNull and getType agree.
    this.type = raw == null ? ValueType.NULL : type;
    this.raw = raw;
    // With no comparator, equals falls back to natural string order.
    this.comparator = null;
  }

  /**
   * A value read in a row: numbers of a numeric column as numbers, truth values of a BOOLEAN or BIT
   * column as truth values, others as text; a TypedValue given is taken as its value. The
   * comparator is the one the value compares with.
   */
  public TypedValue(Object value, int sqlType, Comparator2 comparator) {
    // A TypedValue is unwrapped so that its raw object, not the wrapper, is converted.
    Object raw = value instanceof TypedValue ? ((TypedValue) value).getValue() : value;
    // When toNumber gives null for a numeric column, the value falls through to the last branch
    // and is kept as text or NULL.
    if (PlatformUtils.isNumericType(sqlType) && Comparator2.toNumber(raw) != null) {
      this.type = ValueType.NUMBER;
      this.raw = Comparator2.toNumber(raw);
    } else if ((sqlType == Types.BOOLEAN || sqlType == Types.BIT) && raw != null) {
      this.type = ValueType.BOOLEAN;
      java.math.BigDecimal number = Comparator2.toNumber(raw);
      // A number is true when it is nonzero, so 1 and 5 are true and 0 is false. Other text goes
      // through Boolean.valueOf, so only "true", in any case, is true.
      this.raw = number != null ? Boolean.valueOf(number.signum() != 0) : Boolean.valueOf(raw.toString());
    } else {
      this.type = raw == null ? ValueType.NULL : ValueType.STRING;
      this.raw = raw == null ? null : raw.toString();
    }
    this.comparator = comparator;
  }

  /** The value of a Java object: a Number, Boolean, date or time, or any other object as text. */
  public static TypedValue of(Object value) {
    if (value instanceof Number) {
      return new TypedValue(ValueType.NUMBER, value);
    }
    if (value instanceof Boolean) {
      return new TypedValue(ValueType.BOOLEAN, value);
    }
    // Both java.util.Date and java.time values count as DATETIME.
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
      // Plain notation makes 1E+3 print as 1000, not in exponent form.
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
        // Doubles, floats and any text with a point or exponent are DOUBLE. A BigDecimal 12.0
        // prints as "12.0", so it is DOUBLE as well.
        if (raw instanceof Double || raw instanceof Float || !text.matches("[-+]?\\d+")) {
          return Types.DOUBLE;
        }
        // The length counts a sign: "123456789" (9 characters) is INTEGER, but "-123456789" (10
        // characters) is BIGINT.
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

  /** Values are equal when they compare equal: numbers by value, text by the comparator's collation. */
  @Override
  public boolean equals(Object other) {
    // Without a comparator of its own, the value compares by natural string order.
    Comparator2 rules = comparator != null ? comparator : new Comparator2(null, java.util.Comparator.<String>naturalOrder());
    return other instanceof ExprValue && rules.compare(this, (ExprValue) other) == 0;
  }

  @Override
  public int hashCode() {
    java.math.BigDecimal number = type == ValueType.NUMBER ? Comparator2.toNumber(raw) : null;
    // Numbers hash after stripTrailingZeros, so 1.0 and 1.00 hash alike, matching equals'
    // compare-by-value. Text hashes lowercased, so values that differ only in case share a hash.
    return number != null ? number.stripTrailingZeros().hashCode() : asString("").toLowerCase().hashCode();
  }

  @Override
  public String toString() {
    return asString("NULL");
  }
}
