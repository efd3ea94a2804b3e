package ObriLia;

/**
 * A value made of other values, such as the values of a row, added one at a time.
 */
interface Predicate extends ExprValue {
  /**
   * Takes the next part of the value, such as the next value of a row.
   */
  void add(ExprValue value);
}
