package ObriLia;

import java.io.IOException;

/**
 * An error in Snappy framed data: a bad stream identifier, chunk length or checksum, an
 * unskippable chunk, or a stream that ends inside a chunk.
 */
public class FrameFormatException extends CodecException {
  public FrameFormatException(String message) {
    // The message form always carries -1 as its code.
    super(-1, message);
  }

  public FrameFormatException(IOException cause) {
    super(cause);
  }
}
