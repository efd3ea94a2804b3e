/*
 * Checks that a CharCursor and the cursors made from it by copy and by the token, value and block
 * conversions all read and write the same StringBuilder. Advancing a copy must leave the original
 * at position 1, and converting null gives null.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** CharCursor: a position into a character buffer that its copies and conversions share. */
class CharCursorTest {
  @Test
  void copiesAndConversionsWriteToTheSameBuffer() {
    StringBuilder text = new StringBuilder("abc");
    CharCursor cursor = new CharCursor(text, 0);
    cursor.advance(1);
    CharCursor token = CharCursor.toTokenCursor(cursor);
    token.setCurrentChar('X');
    cursor.copy().advance(1);
    assertEquals("aXc", text.toString());
    assertEquals('X', CharCursor.toValueCursor(cursor).currentChar());
    assertEquals(1, CharCursor.toBlockCursor(cursor).getPosition());
    assertNull(CharCursor.toBlockCursor(null));
  }
}
