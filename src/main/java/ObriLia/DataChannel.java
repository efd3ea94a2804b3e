package ObriLia;

/**
 * A transport that takes the data sent to it and delivers what it receives to its listener.
 */
interface DataChannel {
  void setListener(DataListener listener);

  /**
   * Only the bytes from offset through offset + length - 1 are sent.
   */
  void send(byte[] data, int offset, int length);
}
