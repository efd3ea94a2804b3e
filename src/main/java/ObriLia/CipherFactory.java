package ObriLia;

/**
 * Creates the AEAD ciphers by name: "aes-gcm" and "chacha20-poly1305" (case ignored).
 */
final class CipherFactory {
  private CipherFactory() {
  }

  /**
   * A null name throws NullPointerException; any other unknown name fails with code 1011.
   */
  static AeadCipher create(String name) {
    if (name.equalsIgnoreCase("aes-gcm")) {
      return new AeadCipher();
    }
    if (name.equalsIgnoreCase("chacha20-poly1305")) {
      return new ChaChaPolyCipher();
    }
    throw new CodecException(1011, "Unknown cipher " + name + ".");
  }
}
