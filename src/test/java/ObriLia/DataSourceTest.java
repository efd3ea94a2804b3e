/*
 * Checks DataSource over a file opened with mode "r", a byte array and an input stream. Seeking to
 * an offset and reading the rest must give the same bytes from each, and a stream source reports
 * its length and position. Reading at the end of an array and seeking back on a plain stream are
 * reported as shown.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceTest {
  private static final byte[] DATA = {1, 2, 3, (byte) 0xff, 5};

  /**
   * Seeks, then reads the remaining DATA.length - offset bytes in one read, asserting that the
   * full count came back.
   */
  private static byte[] readAt(DataSource source, int offset) throws IOException {
    source.seek(offset);
    byte[] out = new byte[DATA.length - offset];
    assertEquals(out.length, source.read(out));
    return out;
  }

  @Test
  void readsFileBytesAndStreamAtAnOffset(@TempDir File dir) throws IOException {
    File file = new File(dir, "data.bin");
    Files.write(file.toPath(), DATA);
    // 0xff is in the data so that reads must return it as 255, not as the end marker -1.
    byte[] tail = {3, (byte) 0xff, 5};
    assertArrayEquals(tail, readAt(new DataSource(file, "r"), 2));
    assertArrayEquals(tail, readAt(new DataSource(DATA), 2));
    ByteArrayInputStream stream = new ByteArrayInputStream(DATA);
    DataSource fromStream = new DataSource(stream);
    // One byte is read first, so the seek to 2 moves forward from position 1.
    assertEquals(1, fromStream.read());
    assertArrayEquals(tail, readAt(fromStream, 2));
    assertEquals(5, fromStream.getLength());
    DataSource skipped = new DataSource(new ByteArrayInputStream(DATA));
    // Asking to skip 10 of 5 bytes returns 5, the bytes left, and stops at the end.
    assertEquals(5, skipped.skip(10));
    assertEquals(5, skipped.getPosition());
    assertEquals(5, skipped.getLength());
  }

  @Test
  void arrayEndAndUnseekableStreamAreReported() throws IOException {
    DataSource bytes = new DataSource(DATA);
    bytes.seek(3);
    assertEquals(255, bytes.read());
    assertEquals(5, bytes.readByte());
    // At the end read gives -1 while readByte throws, and seeking to 6 past a 5-byte array also
    // throws.
    assertEquals(-1, bytes.read());
    assertThrows(IOException.class, bytes::readByte);
    assertThrows(IOException.class, () -> bytes.seek(6));
    InputStream plain = new InputStream() {
      public int read() {
        return 0;
      }
    };
    DataSource unseekable = new DataSource(plain);
    unseekable.read();
    // Seeking back to 0 after a read is refused with code 130 for this stream.
    CodecException e = assertThrows(CodecException.class, () -> unseekable.seek(0));
    assertEquals(130, e.getCode());
  }
}
