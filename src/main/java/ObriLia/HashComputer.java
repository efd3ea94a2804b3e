package ObriLia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A digest of bytes by MessageDigest: algorithm 0 is SHA-1, 2 is SHA-256. After compute, getHash
 * gives the digest's bytes, or its base64 text when encoded is set.
 */
class HashComputer {
  private MessageDigest digest;
  private boolean encoded;
  private byte[] hash;

  public void setAlgorithm(int algorithm) {
    // Only 0 and 2 are taken; any other number is refused.
    String name = algorithm == 0 ? "SHA-1" : algorithm == 2 ? "SHA-256" : null;
    if (name == null) {
      throw new CodecException("Unsupported hash algorithm " + algorithm + ".");
    }
    try {
      digest = MessageDigest.getInstance(name);
    } catch (Exception e) {
      throw new CodecException(e);
    }
  }

  /**
   * Before setAlgorithm the digest is null and this call fails.
   */
  public void update(byte[] data, int offset, int length) {
    digest.update(data, offset, length);
  }

  public void setEncoded(boolean encoded) {
    this.encoded = encoded;
  }

  public void compute() {
    // digest() also resets the MessageDigest, so later updates start a new hash.
    hash = digest.digest();
  }

  public byte[] getHash() {
    // Encoded, the base64 text comes back as its ASCII bytes.
    return encoded ? PlatformUtils.encodeBytes(hash).getBytes(StandardCharsets.US_ASCII) : hash;
  }
}
