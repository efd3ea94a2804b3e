package ObriLia;

import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Writes keyed content as KeyedInputStream reads it: a random IV, then the data in AES-CTR.
 */
class KeyedOutputStream extends CipherOutputStream {
  KeyedOutputStream(OutputStream output, String key) {
    this(output, key, new byte[16]);
  }

  private KeyedOutputStream(OutputStream output, String key, byte[] iv) {
    super(writeIv(output, iv), KeyedInputStream.cipher(Cipher.ENCRYPT_MODE, key, iv));
  }

  /** Fills the IV with random bytes and writes it. */
  private static OutputStream writeIv(OutputStream output, byte[] iv) {
    new SecureRandom().nextBytes(iv);
    try {
      output.write(iv);
      return output;
    } catch (java.io.IOException e) {
      throw new WrappedException(e);
    }
  }
}
