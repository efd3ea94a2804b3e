package ObriLia;

/**
 * Receives the data a channel delivers.
 */
interface DataListener {
  /**
   * Only the bytes from offset through offset + length - 1 belong to this delivery.
   */
  void onData(byte[] data, int offset, int length);
}
