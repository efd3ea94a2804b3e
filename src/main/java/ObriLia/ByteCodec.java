package ObriLia;

/**
 * A byte-wise transform applied in place, call after call, whose settings can be saved and loaded.
 */
interface ByteCodec {
  void reset();

  /** Encodes (enc) or decodes the first len bytes of b in place; returns the count done. */
  int transform(byte[] b, int len, boolean enc);

  /**
   * State to hand to loadState later, to resume the transform where it stopped.
   */
  byte[] saveState();

  void loadState(byte[] state);
}
