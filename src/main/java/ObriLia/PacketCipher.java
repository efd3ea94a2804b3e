package ObriLia;

/**
 * A cipher over the packets of a connection.
 */
interface PacketCipher {
  /**
   * update fills the caller's output array from outOffset; process gives its result as a returned
   * array.
   */
  int update(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception;

  byte[] process(byte[] input, int offset, int length) throws Exception;

  boolean isAead();

  int getBlockSize();

  int getMacSize();
}
