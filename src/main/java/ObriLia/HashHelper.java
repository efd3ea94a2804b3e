package ObriLia;

import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Digests (MessageDigest) written as fingerprints: upper-case hex bytes joined by colons, as keytool
 * prints them.
 */
final class HashHelper {
  private HashHelper() {
  }

  /** The fingerprint of data by the named digest ("MD5", "SHA1", "SHA256", ...). */
  static String hexDigest(String algorithm, byte[] data) {
    try {
      // E.g. the bytes 0x0a, 0xff give "0A:FF"; an unknown algorithm name becomes a
      // CodecException.
      return HexFormat.ofDelimiter(":").withUpperCase().formatHex(MessageDigest.getInstance(algorithm).digest(data));
    } catch (Exception e) {
      throw new CodecException(e);
    }
  }
}
