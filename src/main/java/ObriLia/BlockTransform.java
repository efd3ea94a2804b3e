package ObriLia;

import javax.crypto.Cipher;

/**
 * One direction of a block cipher that CipherBuilder made: transforms whole blocks.
 */
class BlockTransform {
  private final Cipher cipher;

  BlockTransform(Cipher cipher) {
    this.cipher = cipher;
  }

  /** Transforms length bytes of input at offset into output at outOffset; returns the count written. */
  public int process(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception {
    // doFinal finishes the operation on each call, so each call is a whole message. output needs
    // room from outOffset.
    return cipher.doFinal(input, offset, length, output, outOffset);
  }
}
