package ObriLia;

/**
 * OpenPGP algorithm numbers (RFC 4880 9.2, 9.4) and the ciphers, key lengths, names and messages
 * that the packets use for them.
 */
final class CryptoUtils {
  /**
   * Indexed by the RFC 4880 algorithm number, so positions must not move; slots 5 and 6 are empty.
   */
  private static final String[] SYMMETRIC = {"Plaintext", "IDEA", "TripleDES", "CAST5", "Blowfish", "", "",
      "AES-128", "AES-192", "AES-256", "Twofish"};
  /**
   * Key lengths in bytes, by the same numbers: 9 (AES-256) gives 32; 0 marks a number that
   * keyTypeOf refuses.
   */
  private static final int[] KEY_LENGTHS = {0, 16, 24, 16, 16, 0, 0, 16, 24, 32, 32};
  private static final String[] HASHES = {"", "MD5", "SHA-1", "RIPEMD160", "", "", "", "", "SHA-256", "SHA-384",
      "SHA-512", "SHA-224"};

  private CryptoUtils() {
  }

  static String algorithmName(byte algorithm) {
    // A negative byte (above 127 unsigned) falls to "Unknown".
    return algorithm >= 0 && algorithm < SYMMETRIC.length ? SYMMETRIC[algorithm] : "Unknown (" + algorithm + ")";
  }

  /** The key length in bytes of a symmetric algorithm. */
  static int keyTypeOf(byte algorithm) {
    // Refuses 0 (plaintext) and the empty slots as well as numbers past the table.
    if (algorithm < 1 || algorithm >= KEY_LENGTHS.length || KEY_LENGTHS[algorithm] == 0) {
      throw new CodecException(131, "Unsupported symmetric algorithm " + algorithm + ".");
    }
    return KEY_LENGTHS[algorithm];
  }

  static String hashName(int algorithm) {
    // The gaps in the table, such as 4 to 7, throw like numbers out of range.
    if (algorithm < 1 || algorithm >= HASHES.length || HASHES[algorithm].isEmpty()) {
      throw new CodecException(132, "Unsupported hash algorithm " + algorithm + ".");
    }
    return HASHES[algorithm];
  }

  /** An encrypting cipher of the 8-byte family for TripleDES (2) or CAST5 (3), to be keyed by init. */
  static BlockCipher cipherFor(byte algorithm) {
    if (algorithm == 2) {
      // The key bytes are set later by init; mode 3 makes the cipher encrypt, as setMode reads it.
      return new TripleDesCbcMode(new byte[24], null, 3, 0, 0);
    }
    if (algorithm == 3) {
      return new KeyedCipher(new byte[16], null, 3, 0, 0);
    }
    throw new CodecException(131, "Unsupported symmetric algorithm " + algorithm + ".");
  }

  /** Mode 3 or 4 encrypts, any other decrypts. */
  static void setMode(BlockCipher cipher, int mode) {
    cipher.mode = mode;
  }

  /** Padding 1 is PKCS#5, any other none. */
  static void setPadding(BlockCipher cipher, int padding) {
    cipher.padded = padding == 1;
  }

  /** The cipher's block size in bits: the IV is one block. */
  static int keySize(BlockCipher cipher) {
    // An 8-byte block gives 64.
    return cipher.block.length * 8;
  }

  static String errorMessage(int code) {
    return code == 130 ? "Failed to encrypt the session key." : "OpenPGP error " + code + ".";
  }

  static void appendHex(byte[] data, int length, PacketBuffer text) {
    text.append(java.util.HexFormat.of().formatHex(data, 0, length));
  }
}
