package ObriLia;

import java.util.Arrays;

/**
 * Static helpers for byte arrays.
 */
final class ByteUtils {
  private ByteUtils() {
  }

  static byte[] copyOf(byte[] data, int offset, int length) {
    return Arrays.copyOfRange(data, offset, offset + length);
  }

  /** The big-endian number in length bytes at offset. */
  static int readInt(byte[] data, int offset, int length) {
    int value = 0;
    for (int i = 0; i < length; i++) {
      // Masking stops sign extension: {0x01, 0x02} gives 258. Past 4 bytes the high bytes are
      // shifted out.
      value = (value << 8) | (data[offset + i] & 0xff);
    }
    return value;
  }
}
