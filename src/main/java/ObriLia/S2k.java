package ObriLia;

import java.security.MessageDigest;

/**
 * An OpenPGP string-to-key specifier (RFC 4880 3.7): simple (type 0), salted (1) or iterated and
 * salted (3), with its hash algorithm, 8-byte salt and coded count; writeTo makes the key.
 */
public class S2k {
  public int type = 3;
  public int hashAlgorithm = 2;
  public byte[] salt = new byte[8];
  public int count = 0x60;

  /** Writes the keyLength-byte key that this specifier makes from the password. */
  public void writeTo(PacketBuffer output, String password, int keyLength) throws Exception {
    // The password is taken as UTF-8.
    byte[] secret = password.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    // Simple (type 0) hashes the password alone; the other types put the 8-byte salt in front of
    // it.
    byte[] data = new byte[(type == 0 ? 0 : 8) + secret.length];
    System.arraycopy(salt, 0, data, 0, data.length - secret.length);
    System.arraycopy(secret, 0, data, data.length - secret.length, secret.length);
    // Coded count: (16 + low 4 bits) << (high 4 bits + 6) bytes, so 0x60 gives 16 << 12 = 65536.
    // Never less than one copy of salt and password.
    long total = type == 3 ? Math.max((16L + (count & 15)) << ((count >> 4) + 6), data.length) : data.length;
    MessageDigest digest = MessageDigest.getInstance(CryptoUtils.hashName(hashAlgorithm));
    for (int written = 0, preload = 0; written < keyLength; preload++) {
      // Each further hash is preloaded with one more zero byte, so the blocks differ.
      digest.update(new byte[preload]);
      // Repeats salt and password until total bytes are hashed, the last copy cut short.
      for (long left = total; left > 0; left -= data.length) {
        digest.update(data, 0, (int) Math.min(left, data.length));
      }
      // digest() also resets the digest for the next block.
      byte[] hash = digest.digest();
      // Takes only what the key still needs: with a 20-byte hash, a 32-byte key takes 20, then 12.
      int part = Math.min(hash.length, keyLength - written);
      output.write(hash, 0, part);
      written += part;
    }
  }

  @Override
  public String toString() {
    return "Type " + type + ", Hash " + CryptoUtils.hashName(hashAlgorithm) + (type == 3 ? ", Count " + count : "");
  }
}
