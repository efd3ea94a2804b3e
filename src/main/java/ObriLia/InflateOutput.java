package ObriLia;

import java.io.InputStream;

/**
 * Bytes appended in pieces and read back in order as an input stream; the bytes read stay until
 * compact drops them. Reading past the appended bytes gives -1 until more are appended.
 */
class InflateOutput extends InputStream {
  private final GrowableByteBuffer bytes = new GrowableByteBuffer();
  private int position = 0;

  public void append(byte[] data) {
    bytes.append(data);
  }

  public void append(byte[] data, int offset, int length) {
    bytes.append(data, offset, length);
  }

  public void compact() {
    // Drops the bytes already read, so the buffer does not keep growing; reading restarts at
    // position 0.
    bytes.remove(0, position);
    position = 0;
  }

  @Override
  public int available() {
    return bytes.size() - position;
  }

  @Override
  public int read() {
    // & 0xff gives 0..255, so a 0xff byte is not taken for the -1 of the stream's end.
    return position < bytes.size() ? bytes.getBuffer()[position++] & 0xff : -1;
  }

  @Override
  public int read(byte[] b, int off, int len) {
    int count = Math.min(len, available());
    // No bytes left gives -1 rather than 0, unless len is 0.
    if (count == 0 && len > 0) {
      return -1;
    }
    System.arraycopy(bytes.getBuffer(), position, b, off, count);
    position += count;
    return count;
  }
}
