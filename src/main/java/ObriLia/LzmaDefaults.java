package ObriLia;

/**
 * Global switches and shared defaults of the crypto and compression parts.
 */
public class LzmaDefaults {
  /** Routes crypto calls to the FIPS engine. */
  public static volatile boolean fipsMode = false;
  /** AES key wrap through the provider's cipher instead of the RFC 3394 steps. */
  public static volatile boolean legacyWrap = false;
  /** SHA-1 digests are allowed. */
  public static volatile boolean sha1Enabled = true;
  /** LZMA properties byte lc=3, lp=0, pb=2, then the 8 MiB dictionary size, little-endian. */
  public static final byte[] DEFAULT_PROPERTIES = {0x5d, 0x00, 0x00, (byte) 0x80, 0x00};
  /**
   * Zero-length and shared; with no elements, it holds nothing a caller could change.
   */
  public static final byte[] DEFAULT_BUFFER = new byte[0];
}
