package ObriLia;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;

/**
 * Decompresses gzip data (RFC 1952): the deflate data after the header, which readHeader reads,
 * or a header reader took before.
 */
class GzipDecodeStream extends DecodeStream {
  GzipDecodeStream(InputStream in) throws IOException {
    super(in);
  }

  /** Reads the header; its file name and comment are not kept, so their charset is not needed. */
  public void readHeader(String charset) throws IOException {
    // The charset argument is not used.
    readHeader(new GzipInflater());
  }

  @Override
  protected Inflater createInflater() {
    // nowrap: raw deflate with no zlib header or checksum, since the gzip header is read apart.
    return new Inflater(true);
  }
}
