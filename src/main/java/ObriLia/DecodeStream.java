package ObriLia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * An input stream of a StreamCodec type: this one passes bytes on unchanged, the zlib and gzip
 * ones inflate the deflate data after their header through java.util.zip's Inflater. Incremental,
 * it reads only what its source has available and returns 0 when that runs out, so that it can go
 * on when more arrives. Kept open, its close leaves the source open.
 */
class DecodeStream extends InputStream {
  protected final InputStream in;
  /**
   * Compressed bytes from the source are staged here, up to 8192 at a time, before the inflater
   * takes them.
   */
  private final byte[] input = new byte[8192];
  private Inflater inflater = null;
  /**
   * Marks that createInflater has been called, so a null answer means pass-through and is not
   * asked for again.
   */
  private boolean started = false;
  private boolean incremental = false;
  private boolean keepOpen = false;
  private boolean full = false;

  DecodeStream(InputStream in) throws IOException {
    this.in = in;
  }

  /** Reading is the same with or without sync: what each flush point closes comes out as it is in. */
  public void setSync(boolean sync) {
  }

  public void setIncremental(boolean incremental) {
    this.incremental = incremental;
  }

  public void setKeepOpen(boolean keepOpen) {
    this.keepOpen = keepOpen;
  }

  /** The inflater of the data, or null where the bytes pass unchanged. */
  protected Inflater createInflater() {
    return null;
  }

  /** Reads the source byte by byte into the header reader until the header is complete. */
  protected void readHeader(RawInflater header) throws IOException {
    byte[] one = new byte[1];
    while (!header.isComplete()) {
      if (in.read(one) < 0) {
        throw new EOFException("Unexpected end of header");
      }
      header.consume(one, 0, 1);
    }
  }

  /**
   * Created on first use rather than in the constructor.
   */
  private Inflater inflater() {
    if (!started) {
      inflater = createInflater();
      started = true;
    }
    return inflater;
  }

  @Override
  public int available() throws IOException {
    Inflater inf = inflater();
    if (inf == null) {
      return in.available();
    }
    if (inf.finished()) {
      return 0;
    }
    // Reports 1 when output may be ready without reading the source: not incremental, the last
    // inflate filled the buffer, or input is still pending. Otherwise it reports what the source
    // has.
    return !incremental || full || !inf.needsInput() ? 1 : in.available();
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    // A 0 from an incremental read, meaning nothing yet, comes out here as -1, the same as end of
    // stream.
    return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    Inflater inf = inflater();
    if (inf == null) {
      // In incremental mode, an empty source gives 0 instead of blocking.
      return incremental && in.available() == 0 ? 0 : in.read(b, off, len);
    }
    try {
      while (len > 0) {
        int n = inf.inflate(b, off, len);
        // A filled buffer means more output may be waiting, which available() reports.
        full = n == len;
        if (n > 0 || inf.finished()) {
          // A finished inflater that gives no bytes means end of stream.
          return n > 0 ? n : -1;
        }
        // In incremental mode, returns 0 rather than block on the source.
        if (incremental && in.available() == 0) {
          return 0;
        }
        int count = in.read(input);
        if (count < 0) {
          // A source that ends before the deflate data is finished is an error, not end of stream.
          throw new EOFException("Unexpected end of compressed data");
        }
        inf.setInput(input, 0, count);
      }
      // Reached only when len is 0.
      return 0;
    } catch (DataFormatException e) {
      // Corrupt data surfaces as a ZipException, which is an IOException.
      throw new ZipException(e.getMessage());
    }
  }

  @Override
  public void close() throws IOException {
    if (inflater != null) {
      // Frees the inflater's native memory; skipped when no inflater was made.
      inflater.end();
    }
    if (!keepOpen) {
      // With keepOpen the source is left for the caller to close.
      in.close();
    }
  }
}
