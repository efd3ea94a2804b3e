package ObriLia;

import java.util.zip.ZipException;

/**
 * Takes the two-byte zlib header (RFC 1950): deflate method and a header check that is a multiple
 * of 31.
 */
class ZlibInflater extends RawInflater {
  @Override
  protected int headerLength(byte[] h) throws ZipException {
    if (h.length < 2) {
      // Returning -1 means fewer than two bytes have arrived, so the header is not complete.
      return -1;
    }
    // The method must be 8 (deflate), and the two bytes as a 16-bit number must divide by 31. For
    // example, 0x78 0x9C is 30876, which is 31 × 996.
    if ((h[0] & 0x0f) != 8 || ((h[0] & 0xff) << 8 | (h[1] & 0xff)) % 31 != 0) {
      throw new ZipException("Not in zlib format");
    }
    return 2;
  }
}
