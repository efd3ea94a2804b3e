/*
 * Input stream that decodes its source through one of two readers, chosen once by mode: a
 * PlainReader for mode 0 and a SnappyFramedInputStream otherwise. read, verifyIdentifier and
 * setCloseSource are forwarded to whichever reader was built, and the other reader stays null;
 * remaining is forwarded only in mode 0. Closing touches only the underlying source, and only when
 * close-source was enabled.
 */
package ObriLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The Input Stream.
 */
public class DecodingInputStream extends InputStream {
  private InputStream source = null;
  private int mode = 0;
  private PlainReader plainReader = null;
  private SnappyFramedInputStream bufferedReader = null;
  private boolean closeSource = false;

  public DecodingInputStream(InputStream source, int mode) {
    this.source = source;
    this.mode = mode;

    // mode 0 reads through the plain reader, any other mode through the framed reader
    if (mode == 0) {
      this.plainReader = new PlainReader(source);

    } else {
      this.bufferedReader = new SnappyFramedInputStream(source);
    }
  }

  @Override
  public int read() throws IOException {
    if (mode == 0) {
      return plainReader.read();
    }

    return bufferedReader.read();
  }

  @Override
  public int read(byte[] output, int offset, int count) throws IOException {
    if (mode == 0) {
      return plainReader.read(output, offset, count);
    }

    return bufferedReader.read(output, offset, count);
  }

  public void verifyIdentifier() throws IOException {
    if (mode == 0) {
      plainReader.verifyIdentifier();

    } else {
      bufferedReader.verifyIdentifier();
    }
  }

  /**
   * In framed mode this returns source.available(), a count taken on the source before decoding
   * rather than from the framed reader.
   */
  public long remaining() throws IOException {
    if (mode == 0) {
      return plainReader.remaining();
    }

    return source.available();
  }

  public void setCloseSource(boolean value) {
    closeSource = value;

    if (mode == 0) {
      plainReader.setCloseSource(value);

    } else {
      bufferedReader.setCloseSource(value);
    }
  }

  /**
   * The readers are not closed here. The source is closed only after setCloseSource(true), and its
   * IOException is rethrown unchecked because this override declares none.
   */
  @Override
  public void close() {
    if (closeSource) {
      try {
        source.close();

      } catch (IOException ex) {
        throw new UncheckedIOException(ex);
      }
    }
  }
}
