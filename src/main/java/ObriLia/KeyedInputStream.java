package ObriLia;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads keyed content: a 16-byte IV, then the data in AES-CTR (javax.crypto) under the SHA-256 of
 * the key text. KeyedOutputStream writes it.
 */
class KeyedInputStream extends CipherInputStream {
  KeyedInputStream(InputStream input, String key) {
    super(input, cipher(Cipher.DECRYPT_MODE, key, readIv(input)));
  }

  private static byte[] readIv(InputStream input) {
    try {
      byte[] iv = input.readNBytes(16);
      if (iv.length < 16) {
        throw new WrappedException("Protected data ends before its IV.");
      }
      return iv;
    } catch (java.io.IOException e) {
      throw new WrappedException(e);
    }
  }

  static Cipher cipher(int mode, String key, byte[] iv) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
      byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
      return cipher;
    } catch (Exception e) {
      throw new WrappedException(e);
    }
  }
}
