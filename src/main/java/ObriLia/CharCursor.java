/*
 * Mutable position into a StringBuilder that several cursors may share. copy() and the to...Cursor
 * converters reuse the same builder at the same position, so a setCurrentChar through one cursor
 * is seen by all of them.
 */
package ObriLia;

class CharCursor {
  public StringBuilder source;
  public int position;

  public CharCursor(StringBuilder source, int position) {
    this.source = source;
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void advance(int delta) {
    position += delta;
  }

  public char currentChar() {
    // Reads at the raw position, so StringBuilder.charAt throws once advance() has moved it
    // outside 0..length-1.
    return source.charAt(position);
  }

  public void setCurrentChar(char ch) {
    source.setCharAt(position, ch);
  }

  public CharCursor copy() {
    return new CharCursor(source, position);
  }

  public static ValueCursor toValueCursor(CharCursor cursor) { return new ValueCursor(cursor.source, cursor.position); }
  /**
   * Unlike its two siblings, this converter maps a null cursor to null.
   */
  public static BlockCursor toBlockCursor(CharCursor cursor) { return cursor != null ? new BlockCursor(cursor.source, cursor.position) : null; }
  public static TokenCursor toTokenCursor(CharCursor cursor) {
    return new TokenCursor(cursor.source, cursor.position);
  }
}
