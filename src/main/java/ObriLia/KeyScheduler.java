package ObriLia;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST5 (RFC 2144; BouncyCastle's CAST5Engine), the core of KeyedCipher: 8-byte blocks, 16 masking
 * and 16 rotation round keys, 12 rounds for keys up to 80 bits and 16 above. The engine keeps its
 * round keys to itself, so the schedule kept here is the key: its bytes in rbuf, their count in
 * keys[0].
 */
final class KeyScheduler {
  /** Keeps the key (5 to 16 bytes) and returns the round count the engine uses for it. */
  static int expand(byte[] key, int[] keys, byte[] rbuf) {
    System.arraycopy(key, 0, rbuf, 0, key.length);
    keys[0] = key.length;
    return key.length <= 10 ? 12 : 16;
  }

  static void apply(byte[] block, int[] keys, byte[] rbuf, int rounds, boolean encrypt) {
    BlockCipher.runEngine(new CAST5Engine(), encrypt, Arrays.copyOf(rbuf, keys[0]), block);
  }
}
