package ObriLia;

import java.io.IOException;
import java.io.InputStream;
import org.xerial.snappy.Snappy;

/**
 * Reads one plain (unframed) Snappy block from a stream: the block's header gives the uncompressed
 * length, and the bytes it decodes to are then read in order. Decoding is snappy-java's.
 */
public class PlainReader extends InputStream {
  private final InputStream source;
  private boolean closeSource = false;
  private byte[] block = null;
  private byte[] data = null;
  private int position = 0;

  public PlainReader(InputStream source) {
    this.source = source;
  }

  /** Reads the whole block from the source and checks that it is valid Snappy data. */
  public void verifyIdentifier() throws IOException {
    // Reads the source to its end, so the whole block is held in memory.
    block = source.readAllBytes();
    if (!Snappy.isValidCompressedBuffer(block)) {
      throw new FrameFormatException("Invalid Snappy block.");
    }
  }

  /** The uncompressed bytes not read yet. */
  public long remaining() throws IOException {
    if (block == null) {
      verifyIdentifier();
    }
    // Before decoding, the length comes from the block header without decompressing.
    return data == null ? Snappy.uncompressedLength(block) : data.length - position;
  }

  /** The decoded bytes, decoding the block on the first call. */
  private byte[] decoded() throws IOException {
    if (data == null) {
      if (block == null) {
        verifyIdentifier();
      }
      data = Snappy.uncompress(block);
    }
    return data;
  }

  @Override
  public int read() throws IOException {
    // Masking gives 0 to 255, so a byte 0xFF is not taken as the end of the stream.
    return position < decoded().length ? data[position++] & 0xff : -1;
  }

  @Override
  public int read(byte[] bytes, int offset, int length) throws IOException {
    // A length of 0 reads nothing and returns 0, even at the end.
    int count = Math.min(length, decoded().length - position);
    if (count == 0 && length > 0) {
      return -1;
    }
    System.arraycopy(data, position, bytes, offset, count);
    position += count;
    return count;
  }

  public void setCloseSource(boolean closeSource) {
    this.closeSource = closeSource;
  }

  @Override
  public void close() throws IOException {
    // The source stays open unless setCloseSource(true) was called.
    if (closeSource) {
      source.close();
    }
  }
}
