package ObriLia;

/** A cursor at the start of a value in a shared character buffer (CharCursor.toValueCursor). */
class ValueCursor extends CharCursor {
  /**
   * The position is the index in source where the value begins.
   */
  public ValueCursor(StringBuilder source, int position) {
    super(source, position);
  }
}
