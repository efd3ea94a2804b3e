package ObriLia;

/**
 * Turns values read from a source into typed values, and typed values into another SQL type.
 */
public interface ValueConverter {
  /**
   * Gives the value read from a source, with its type, as a TypedValue.
   */
  TypedValue wrap(Object value);

  /** The value as a number, or the default when it is none. */
  double toDouble(Object value, double defaultValue);

  /** The value as the java.sql.Types type, numbers rounded to the scale when it is above 0. */
  TypedValue convert(TypedValue value, int sqlType, int scale);
}
