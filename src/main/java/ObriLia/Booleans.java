package ObriLia;

/**
 * The truth values of conditions the driver evaluates: TRUE, FALSE and NULL (unknown).
 */
public final class Booleans {
  public static final TypedValue TRUE = new TypedValue(ValueType.BOOLEAN, Boolean.TRUE);
  public static final TypedValue FALSE = new TypedValue(ValueType.BOOLEAN, Boolean.FALSE);
  /**
   * A BOOLEAN whose value is null means unknown, distinct from FALSE.
   */
  public static final TypedValue NULL = new TypedValue(ValueType.BOOLEAN, null);

  private Booleans() {
  }

  public static TypedValue of(boolean value) {
    // Always one of the two shared constants.
    return value ? TRUE : FALSE;
  }
}
