package ObriLia;

import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The ChaCha20 stream with a 64-bit nonce and block counter (BouncyCastle's ChaChaEngine), as
 * OpenSSH uses it.
 */
class ChaChaEngine {
  private final org.bouncycastle.crypto.engines.ChaChaEngine engine = new org.bouncycastle.crypto.engines.ChaChaEngine();

  void reset() {
    engine.reset();
  }

  /** Keys the stream with a 32-byte key and 8-byte nonce, starting at the given 64-byte block. */
  void init(byte[] key, byte[] nonce, long counter) {
    // Always keyed for encryption, since XOR with the keystream also decrypts.
    engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
    // Skips counter × 64 bytes, so counter 1 starts at byte 64.
    engine.skip(counter * 64);
  }

  /** XORs the data in place with the next keystream bytes. */
  void process(byte[] data) {
    engine.processBytes(data, 0, data.length, data, 0);
  }
}
