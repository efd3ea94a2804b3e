/*
 * Opens gzip output over the given stream, with a 512-byte buffer and the inherited sync flag.
 */
package ObriLia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses into the gzip format (RFC 1952) through java.util.zip.
 */
class GzipEncodeStream extends EncodeStream {
  GzipEncodeStream(OutputStream out) {
    super(out);
  }

  @Override
  protected OutputStream open(OutputStream out) throws IOException {
    return new GZIPOutputStream(out, 512, sync) {
      {
        // The instance initializer sets the Deflater's level before any data is compressed.
        def.setLevel(level);
      }
    };
  }
}
