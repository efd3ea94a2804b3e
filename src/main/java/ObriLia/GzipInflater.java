package ObriLia;

import java.util.zip.ZipException;

/**
 * Takes the gzip member header (RFC 1952): ten fixed bytes, then the extra field, file name,
 * comment and header CRC where its flags say they follow.
 */
class GzipInflater extends RawInflater {
  @Override
  protected int headerLength(byte[] h) throws ZipException {
    if (h.length < 10) {
      return -1;
    }
    if ((h[0] & 0xff) != 0x1f || (h[1] & 0xff) != 0x8b || h[2] != 8) {
      throw new ZipException("Not in GZIP format");
    }
    int flags = h[3];
    int end = 10;
    if ((flags & 4) != 0) {
      if (h.length < end + 2) {
        return -1;
      }
      // FEXTRA: a little-endian two-byte length, then that many bytes; e.g. the bytes 5, 1 give
      // 261, so end moves by 263.
      end += 2 + ((h[end] & 0xff) | (h[end + 1] & 0xff) << 8);
    }
    // The file name (8) and the comment (16) end with a zero byte.
    for (int field = 8; field <= 16; field += 8) {
      if ((flags & field) != 0) {
        do {
          if (end >= h.length) {
            return -1;
          }
        } while (h[end++] != 0);
      }
    }
    if ((flags & 2) != 0) {
      // The header CRC's two bytes are skipped, not checked.
      end += 2;
    }
    return end <= h.length ? end : -1;
  }
}
