package ObriLia;

/** A cursor at the start of a block in a shared character buffer (CharCursor.toBlockCursor). */
class BlockCursor extends CharCursor {
  public BlockCursor(StringBuilder source, int position) {
    // The builder is shared, not copied, so positions index the caller's text.
    super(source, position);
  }
}
