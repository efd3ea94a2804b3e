package ObriLia;

/**
 * Settings of a cipher: its key length in bytes, its format version and whether it pads.
 */
class CipherParams {
  protected int keyLength;
  protected int version;
  protected boolean padded;

  /**
   * Sets all three settings together; none of their ranges is checked.
   */
  void init(int keyLength, int version, boolean padded) {
    this.keyLength = keyLength;
    this.version = version;
    this.padded = padded;
  }
}
