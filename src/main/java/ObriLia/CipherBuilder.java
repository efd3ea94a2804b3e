/*
 * Holds a mode, a padding and an AES key, each set on its own, and builds a BlockTransform around
 * an initialised javax.crypto Cipher for either direction. Each build reads the fields as they
 * stand at that moment.
 */
package ObriLia;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds AES block transforms (javax.crypto) from a key, a mode (1 = ECB) and a padding (2 = none,
 * any other value PKCS#5).
 */
class CipherBuilder {
  private int mode;
  private int padding;
  private byte[] key;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  public BlockTransform buildEncryptor() throws Exception {
    return build(Cipher.ENCRYPT_MODE);
  }

  public BlockTransform buildDecryptor() throws Exception {
    return build(Cipher.DECRYPT_MODE);
  }

  private BlockTransform build(int direction) throws Exception {
    // A fresh builder has mode 0, so setMode(1) must come before any build, or the build fails
    // with code 1011.
    if (mode != 1) {
      throw new CodecException(1011, "Unsupported cipher mode " + mode + ".");
    }
    Cipher cipher = Cipher.getInstance(padding == 2 ? "AES/ECB/NoPadding" : "AES/ECB/PKCS5Padding");
    cipher.init(direction, new SecretKeySpec(key, "AES"));
    return new BlockTransform(cipher);
  }
}
