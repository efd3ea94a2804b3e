package ObriLia;

/**
 * Runs ChunkCodec's Blowfish core over one block in place.
 */
final class ChunkUtils {
  /**
   * Works in place, and the block needs Blowfish's 8 bytes from index 0.
   */
  static void apply(byte[] block, ChunkInput input, boolean encrypt) {
    (encrypt ? input.encryptor : input.decryptor).processBlock(block, 0, block, 0);
  }
}
