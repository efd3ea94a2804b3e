package ObriLia;

/**
 * One encryption or decryption by an AEAD cipher: process gives the output, getTag the tag that
 * encryption made.
 */
abstract class AeadTransform {
  /**
   * Set by an encryptor's process; a decryptor leaves it null.
   */
  protected byte[] tag;

  public abstract byte[] process(byte[] data, int offset, int length) throws Exception;

  public byte[] getTag() {
    return tag;
  }
}
