package ObriLia;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * The DES key schedule and block function of BouncyCastle's DESEngine, for the triple-DES mode.
 */
final class DesKeySchedule extends DESEngine {
  private static final DesKeySchedule DES = new DesKeySchedule();

  /** Writes the 32 encryption round-key words of the 8-byte DES key at offset into out. */
  static void expand(byte[] key, int offset, int[] out) {
    // Bytes offset through offset + 7 form the key; all 32 words of the working key are copied.
    System.arraycopy(DES.generateWorkingKey(true, Arrays.copyOfRange(key, offset, offset + 8)), 0, out, 0, 32);
  }

  /** One DES pass over the block in place; decrypts when the round keys are reversed. */
  static void des(int[] roundKeys, byte[] block) {
    // Reads and writes the first 8 bytes of the block, in place.
    DES.desFunc(roundKeys, block, 0, block, 0);
  }
}
