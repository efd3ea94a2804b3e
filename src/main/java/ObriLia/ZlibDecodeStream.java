package ObriLia;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;

/**
 * Decompresses zlib data (RFC 1950). In raw mode the data starts after the zlib header, which
 * readHeader reads, or a header reader took before.
 */
class ZlibDecodeStream extends DecodeStream {
  private boolean rawMode;

  ZlibDecodeStream(InputStream in, boolean rawMode) throws IOException {
    super(in);
    this.rawMode = rawMode;
  }

  public void setRawMode(boolean rawMode) {
    this.rawMode = rawMode;
  }

  public void readHeader() throws IOException {
    readHeader(new ZlibInflater());
  }

  @Override
  protected Inflater createInflater() {
    // Inflater(true) expects raw deflate with no zlib header or checksum, so in raw mode the
    // header must be read first.
    return new Inflater(rawMode);
  }
}
