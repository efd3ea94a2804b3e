package ObriLia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream of a StreamCodec type: this one passes bytes on unchanged, the zlib and gzip
 * ones compress them. The compressing stream is made on first use, so the level and sync setting
 * made before then apply; with sync, flush pushes out all compressed data so far.
 */
class EncodeStream extends OutputStream {
  private final OutputStream out;
  private OutputStream target = null;
  protected boolean sync = false;
  protected int level = -1;

  EncodeStream(OutputStream out) {
    this.out = out;
  }

  public void setSync(boolean sync) {
    this.sync = sync;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  /** The stream that writes onto out. */
  protected OutputStream open(OutputStream out) throws IOException {
    // Subclasses override this to wrap out; this class writes to out directly.
    return out;
  }

  /**
   * The stream is made on first write, flush or close, so setLevel and setSync made before then
   * take effect. Calls after that do not change the stream already made.
   */
  private OutputStream target() throws IOException {
    if (target == null) {
      target = open(out);
    }
    return target;
  }

  @Override
  public void write(int b) throws IOException {
    target().write(b);
  }

  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    target().write(data, offset, length);
  }

  @Override
  public void flush() throws IOException {
    target().flush();
  }

  @Override
  public void close() throws IOException {
    // A close with nothing written still opens the stream first, then closes it and, with it, out.
    target().close();
  }
}
