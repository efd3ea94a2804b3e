package ObriLia;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses into the zlib format (RFC 1950) through java.util.zip.
 */
class ZlibEncodeStream extends EncodeStream {
  ZlibEncodeStream(OutputStream out) {
    super(out);
  }

  @Override
  protected OutputStream open(OutputStream out) {
    // With sync, flush pushes out pending compressed data. level and sync come from EncodeStream.
    return new DeflaterOutputStream(out, new Deflater(level), sync);
  }
}
