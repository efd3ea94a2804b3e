package ObriLia;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * The rules by which the driver compares the values it evaluates: numbers as numbers (a number's
 * text too), truth values as truth values, other values as text through the collation; NULL sorts
 * first. It also holds the data provider (the factory) that runs the subqueries of an evaluation.
 */
public class Comparator2 {
  private final SwitchListener factory;
  private final Comparator<String> collation;

  public Comparator2(SwitchListener factory, Comparator<String> collation) {
    this.factory = factory;
    this.collation = collation;
  }

  /** The data provider that subqueries run against. */
  public SwitchListener getFactory() {
    return factory;
  }

  /** How text compares. */
  public Comparator<String> getCollation() {
    return collation;
  }

  public int compare(ExprValue a, ExprValue b) {
    if (a.isNull() || b.isNull()) {
      // NULL sorts before any value; two NULLs compare equal.
      return a.isNull() ? (b.isNull() ? 0 : -1) : 1;
    }
    Object x = a.getValue();
    Object y = b.getValue();
    BigDecimal m = toNumber(x);
    BigDecimal n = toNumber(y);
    // Both must parse as numbers and one must be a Number or have a numeric type; two number-like
    // strings without that compare as text.
    if (m != null && n != null && (x instanceof Number || y instanceof Number || isNumeric(a) || isNumeric(b))) {
      // compareTo ignores scale, so 2.0 equals 2.00.
      return m.compareTo(n);
    }
    if (x instanceof Boolean && y instanceof Boolean) {
      return ((Boolean) x).compareTo((Boolean) y);
    }
    // Mixed values compare as text; toPlainString makes 1E+3 compare as "1000".
    return collation.compare(text(x), text(y));
  }

  private static boolean isNumeric(ExprValue value) {
    return PlatformUtils.isNumericType(value.getDataType());
  }

  /** The value as a number, or null when it is not one. */
  static BigDecimal toNumber(Object value) {
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    }
    if (value instanceof Number || value instanceof String) {
      try {
        // Trimmed first so " 12 " parses as 12.
        return new BigDecimal(value.toString().trim());
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  private static String text(Object value) {
    return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
  }
}
