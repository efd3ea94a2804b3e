/*
 * Block cipher on 8-byte blocks, keyed by the given bytes converted to words, with padding and
 * chaining switched on.
 */
package ObriLia;

class BlockCipherStream extends BlockCipher {
  private int[] words;

  BlockCipherStream(byte[] bytes, byte[] iv, int cipherMode, int offset, int length) {
    super(iv, 8, 8, cipherMode, offset, length);

    words = WordCipher.toWords(bytes);
    // Set after super(), so these values replace any the base constructor assigned.
    padded = true;
    chained = true;
  }

  @Override
  protected void processBlock() throws Exception {
    // modes 4 and 3 run the encrypting transform, every other mode decrypts
    if ((mode == 4) || (mode == 3)) {
      WordCipher.encryptBlock(block, words);

    } else {
      WordCipher.decryptBlock(block, words);
    }
  }
}
