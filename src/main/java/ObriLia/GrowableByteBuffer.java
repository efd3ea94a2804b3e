package ObriLia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Bytes collected as they arrive, in an array that grows as needed: read from the front and
 * removed, or handed on as UTF-8 text, where a character cut between two chunks is kept until its
 * last byte arrives.
 */
public class GrowableByteBuffer {
  private byte[] data = new byte[256];
  private int count = 0;

  public void append(byte[] bytes) {
    append(bytes, 0, bytes.length);
  }

  public void append(byte[] bytes, int offset, int length) {
    if (count + length > data.length) {
      // Grows at least to double: 200 bytes held in 256, plus 300, gives max(500, 512) = 512.
      data = Arrays.copyOf(data, Math.max(count + length, data.length * 2));
    }
    System.arraycopy(bytes, offset, data, count, length);
    count += length;
  }

  public int size() {
    return count;
  }

  /** The backing array; only its first size() bytes are content. */
  public byte[] getBuffer() {
    return data;
  }

  /** A copy of the content. */
  public byte[] getBytes() {
    return Arrays.copyOf(data, count);
  }

  public void clear() {
    count = 0;
  }

  /** Removes length bytes from offset on; the bytes after them move up. */
  public void remove(int offset, int length) {
    // Needs offset + length <= count; the bytes past count are left as they were.
    System.arraycopy(data, offset + length, data, offset, count - offset - length);
    count -= length;
  }

  /** The text of the complete characters collected so far; they are removed from the buffer. */
  public String drain() {
    int end = count;
    // Step back over an incomplete trailing UTF-8 sequence.
    for (int i = count - 1; i >= 0 && i >= count - 4; i--) {
      int b = data[i] & 0xff;
      // An ASCII byte ends a complete character, so nothing is held back.
      if (b < 0x80) {
        break;
      }
      // Bytes 0x80 to 0xBF continue a character; the loop looks further back for its lead byte.
      if (b >= 0xc0) {
        int length = b >= 0xf0 ? 4 : b >= 0xe0 ? 3 : 2;
        // A lead byte 0xE2 as the last of 5 bytes has 1 of its 3 bytes, so end becomes 4 and the
        // byte stays for the next chunk.
        if (count - i < length) {
          end = i;
        }
        break;
      }
    }
    String text = new String(data, 0, end, StandardCharsets.UTF_8);
    // Only the decoded bytes are removed; a held-back partial character stays at the front.
    remove(0, end);
    return text;
  }

  public void append(byte b) {
    append(new byte[] {b}, 0, 1);
  }
}
