package ObriLia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Growing bytes of an OpenPGP packet, or the text of its description (appended as UTF-8).
 */
public class PacketBuffer extends ByteArrayOutputStream {
  public byte[] getBytes() {
    return toByteArray();
  }

  public int getLength() {
    return size();
  }

  /**
   * Writes the first length bytes of data; length must not exceed data.length.
   */
  public void writeBytes(byte[] data, int length) {
    write(data, 0, length);
  }

  public void append(String text) {
    writeBytes(text.getBytes(StandardCharsets.UTF_8));
  }

  public void append(int value) {
    // The number goes in as its decimal text, not as one byte: 42 appends "42".
    append(String.valueOf(value));
  }

  public String getText() {
    return toString(StandardCharsets.UTF_8);
  }
}
