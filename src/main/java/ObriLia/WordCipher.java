package ObriLia;

import org.bouncycastle.crypto.engines.TEAEngine;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.util.Pack;

/**
 * The 8-byte block ciphers on a 128-bit key held as four big-endian words (BouncyCastle's engines):
 * TEA for BlockCipherStream, XTEA for BlockKeyStream.
 */
final class WordCipher {
  static int[] toWords(byte[] key) {
    int[] words = new int[4];
    // Reads the first 16 bytes as four big-endian ints. A key shorter than 16 bytes throws.
    Pack.bigEndianToInt(key, 0, words);
    return words;
  }

  static void encryptBlock(byte[] block, int[] words) {
    // The words go back to the same 16 bytes, because the engine takes a byte key.
    BlockCipher.runEngine(new TEAEngine(), true, Pack.intToBigEndian(words), block);
  }

  static void decryptBlock(byte[] block, int[] words) {
    BlockCipher.runEngine(new TEAEngine(), false, Pack.intToBigEndian(words), block);
  }

  static void applyXtea(byte[] block, int[] words, boolean encrypt) {
    BlockCipher.runEngine(new XTEAEngine(), encrypt, Pack.intToBigEndian(words), block);
  }
}
