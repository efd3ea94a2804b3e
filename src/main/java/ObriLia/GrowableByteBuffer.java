package ObriLia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects bytes as they arrive and hands them on as UTF-8 text; a character cut between two
 * chunks is kept until its last byte arrives.
 */
public class GrowableByteBuffer {
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

  public void append(byte[] data) {
    bytes.write(data, 0, data.length);
  }

  /** The text of the complete characters collected so far; they are removed from the buffer. */
  public String drain() {
    byte[] data = bytes.toByteArray();
    int end = data.length;
    // Step back over an incomplete trailing UTF-8 sequence.
    for (int i = data.length - 1; i >= 0 && i >= data.length - 4; i--) {
      int b = data[i] & 0xff;
      if (b < 0x80) {
        break;
      }
      if (b >= 0xc0) {
        int length = b >= 0xf0 ? 4 : b >= 0xe0 ? 3 : 2;
        if (data.length - i < length) {
          end = i;
        }
        break;
      }
    }
    bytes.reset();
    bytes.write(data, end, data.length - end);
    return new String(data, 0, end, StandardCharsets.UTF_8);
  }
}
