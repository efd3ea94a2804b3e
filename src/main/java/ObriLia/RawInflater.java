package ObriLia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Takes the header in front of compressed data as it arrives, in pieces, so that what follows it
 * can go to the decoder. This one is for data with no header: it is complete at once.
 */
class RawInflater {
  private final ByteArrayOutputStream header = new ByteArrayOutputStream();
  private boolean complete = false;

  /** Takes header bytes from data and returns how many it took: none once the header is complete. */
  public int consume(byte[] data, int offset, int length) throws IOException {
    int taken = 0;
    // Takes one byte at a time and checks after each, so no byte past the header's end is taken.
    while (taken < length && !isComplete()) {
      header.write(data[offset + taken++]);
    }
    return taken;
  }

  public boolean isComplete() throws IOException {
    if (!complete) {
      // Once set, the flag stays set, so headerLength is not asked again.
      complete = headerLength(header.toByteArray()) >= 0;
    }
    return complete;
  }

  /** The header's length when h holds all of it, else -1; throws where h cannot start a header. */
  protected int headerLength(byte[] h) throws IOException {
    // With no header the length is 0, so the header is complete before any byte and consume takes
    // none.
    return 0;
  }
}
