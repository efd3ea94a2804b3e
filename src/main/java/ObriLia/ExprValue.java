package ObriLia;

/**
 * A value the driver computes while it evaluates an expression on a row.
 */
public interface ExprValue {
  /** The Java object of the value; null for SQL NULL. */
  Object getValue();

  /** The java.sql.Types type of the value. */
  int getDataType();

  /**
   * True for SQL NULL, when getValue() gives null.
   */
  boolean isNull();

  /** Below, equal to or above zero as this value sorts before, with or after the other. */
  int compare(ExprValue to, Comparator2 comparator);
}
