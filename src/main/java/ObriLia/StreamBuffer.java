package ObriLia;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Buffers values and bytes on their way to an encoder: numbers and booleans as DataOutputStream
 * writes them, strings (UTF-8) and blocks after their length. Errors of the value writes come
 * unchecked, named by the stream's description.
 */
public class StreamBuffer implements ByteWriter {
  private final StreamEncoder encoder;
  private final DataOutputStream data;
  private final StreamOptions options;
  private final String description;

  public StreamBuffer(StreamEncoder encoder, StreamOptions options, String description) {
    this.encoder = encoder;
    // The buffer sits between this writer and the encoder. Bytes reach the encoder only on a
    // flush, when the buffer fills, or after each write when the flag is set.
    this.data = new DataOutputStream(new BufferedOutputStream(encoder));
    this.options = options;
    this.description = description;
  }

  public StreamOptions getOptions() {
    return options;
  }

  private interface Write {
    void run() throws IOException;
  }

  private void value(Write write) {
    try {
      write.run();
      if (options.isFlag()) {
        data.flush();
      }
    } catch (IOException e) {
      // The message starts with the stream's description, so the failing stream can be told apart.
      throw new UncheckedIOException(description + ": " + e.getMessage(), e);
    }
  }

  public void writeLong(long val) {
    value(() -> data.writeLong(val));
  }

  public void writeBoolean(boolean val) {
    value(() -> data.writeBoolean(val));
  }

  @Override
  public void writeByte(int val) {
    value(() -> data.writeByte(val));
  }

  public void writeString(String val) {
    // A null string throws NullPointerException. The count is of UTF-8 bytes, not characters: "é"
    // is counted as 2.
    writeCounted(val.getBytes(StandardCharsets.UTF_8));
  }

  public void writeBlock(ByteBlock block) {
    writeCounted(block.data);
  }

  private void writeCounted(byte[] bytes) {
    value(() -> {
      // A 4-byte big-endian count comes first, then the bytes. For example, "ab" is written as 00
      // 00 00 02 61 62.
      data.writeInt(bytes.length);
      data.write(bytes);
    });
  }

  /**
   * Raw bytes carry no count, and unlike the value writes an IOException comes out checked.
   */
  public void write(byte[] bytes, int offset, int length) throws IOException {
    data.write(bytes, offset, length);
    if (options.isFlag()) {
      data.flush();
    }
  }

  public void flush() throws IOException {
    data.flush();
  }

  /** Writes out what is buffered and finishes the encoder's stream. */
  public void finish() throws IOException {
    // The flush must come first, so that buffered bytes go through the cipher before the encoder
    // writes its final block.
    data.flush();
    encoder.finish();
  }

  public void close() throws IOException {
    finish();
    // Finishing first writes the last block before the stream is closed.
    encoder.close();
  }
}
