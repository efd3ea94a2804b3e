package ObriLia;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Blowfish (BouncyCastle's BlowfishEngine) keyed once for each direction: the core of ChunkCodec.
 */
class ChunkInput {
  final BlowfishEngine encryptor = new BlowfishEngine();
  final BlowfishEngine decryptor = new BlowfishEngine();

  /**
   * One key sets both engines, so switching direction needs no rekeying.
   */
  void init(byte[] key) {
    encryptor.init(true, new KeyParameter(key));
    decryptor.init(false, new KeyParameter(key));
  }
}
