package ObriLia;

import java.io.IOException;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The key and the starting IV of the encrypting output streams; their ciphers are javax.crypto's.
 */
public class CryptoConfig {
  private final SecretKey key;
  private final byte[] iv;

  public CryptoConfig(SecretKey key, byte[] iv) {
    this.key = key;
    // The IV is copied in and out, so callers cannot change the stored starting IV.
    this.iv = iv.clone();
  }

  public byte[] getIv() {
    return iv.clone();
  }

  /** A cipher of the key's algorithm in the given mode and padding, set to encrypt from iv. */
  public Cipher createCipher(String modeAndPadding, byte[] iv) throws IOException {
    try {
      // An AES key with "CBC/PKCS5Padding" asks for "AES/CBC/PKCS5Padding"; the iv argument, not
      // the stored one, starts the cipher.
      Cipher cipher = Cipher.getInstance(key.getAlgorithm() + "/" + modeAndPadding);
      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
      return cipher;
    } catch (GeneralSecurityException e) {
      // A bad algorithm, padding or IV surfaces as an IOException.
      throw new IOException(e);
    }
  }
}
