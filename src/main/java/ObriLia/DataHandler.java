package ObriLia;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the data of a storage service's reply.
 */
public class DataHandler {
  private byte[] data = new byte[0];

  public void onData(byte[] data) {
    // The array is kept as it is, not copied, and replaces any earlier reply.
    this.data = data;
  }

  public String getText() {
    return new String(data, StandardCharsets.UTF_8);
  }
}
