package ObriLia;

/** A cursor at the start of a token in a shared character buffer (CharCursor.toTokenCursor). */
class TokenCursor extends CharCursor {
  public TokenCursor(StringBuilder source, int position) {
    // Adds nothing to CharCursor but its type.
    super(source, position);
  }
}
