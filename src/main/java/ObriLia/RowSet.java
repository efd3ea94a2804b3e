package ObriLia;

/**
 * A row of values a plan reads or builds.
 */
public interface RowSet {
  /**
   * Adds the next value to the row; clear empties it.
   */
  void addValue(TypedValue value);

  void clear();
}
