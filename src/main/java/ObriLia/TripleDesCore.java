package ObriLia;

/**
 * Triple DES (encrypt-decrypt-encrypt) on one 8-byte block with three DES round-key schedules.
 */
final class TripleDesCore {
  static void encryptBlock(byte[] block, int[] key1, int[] key2, int[] key3) {
    DesKeySchedule.des(key1, block);
    // The middle key runs with its schedule reversed, so that pass decrypts: E(k3, D(k2, E(k1,
    // block))).
    DesKeySchedule.des(reversed(key2), block);
    DesKeySchedule.des(key3, block);
  }

  static void decryptBlock(byte[] block, int[] key1, int[] key2, int[] key3) {
    // Undoes encryptBlock in reverse order: decrypt with k3, encrypt with k2, decrypt with k1.
    DesKeySchedule.des(reversed(key3), block);
    DesKeySchedule.des(key2, block);
    DesKeySchedule.des(reversed(key1), block);
  }

  /** The decryption schedule: the 16 round-key pairs in reverse order. */
  private static int[] reversed(int[] key) {
    int[] out = new int[32];
    for (int i = 0; i < 32; i += 2) {
      // Pair i moves to slot 30-i, so the first pair (0,1) lands at (30,31).
      out[30 - i] = key[i];
      out[31 - i] = key[i + 1];
    }
    return out;
  }
}
