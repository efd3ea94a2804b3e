/*
 * Reversible byte transform: encoding subtracts from each byte the plain byte chainIndex positions
 * earlier, and decoding adds it back. The last chainIndex plain bytes stay in state between
 * transform calls, so data split into chunks comes out the same as one call, and reset zeros that
 * history. saveState and loadState keep only the chain length, as one unsigned byte holding
 * chainIndex-1, so it ranges from 1 to 256.
 */
package ObriLia;

//Byte-wise chained transform; the last chainIndex bytes are carried over as state between calls

class ChainedByteCodec implements ByteCodec {
  int  chainIndex = 1;      //Chain length
  byte state[] = new byte[256];

  private void resetState() {
    for (int i=0; i<256; i++)
      state[i] = 0;
  }

  @Override
  public void reset() {
    resetState();
  }

  @Override
  public int transform(byte[] b, int len, boolean enc) {
    if (enc)
      chainEncrypt(state, chainIndex, b, len);
    else
      chainDecrypt(state, chainIndex, b, len);
    return len;
  }

  @Override
  public byte[] saveState() {
    byte[] st = new byte[1];
    st[0] = (byte) (chainIndex-1);  // save chain index
    return st;
  }

  @Override
  public void loadState(byte[] state) {
    if (state != null && state.length > 0)
      chainIndex = 1 + (state[0] & 0xff);
  }

  private static void chainEncrypt(byte[] state, int chainLen, byte[] data, int len) {
   byte[] bound = new byte[256];
   int i = 0, j = 0, off = 0;

    copyBytes(bound, 0, state, 0, chainLen);

    while (i < len)
      for (j=0; j<chainLen && i<len; i++,j++) {
        byte key = data[i];
        data[i] -= bound[j];
        bound[j] = key;
      }

    // Rotates bound so that state[0] feeds the next call's first byte: with chainLen 3 and len 5,
    // j ends at 2 and state becomes bound[2], bound[0], bound[1].
    off = (j == chainLen) ? 0 : j;
    copyBytes(state, 0, bound, off, chainLen-off);
    copyBytes(state, chainLen-off, bound, 0, off);
  }

  private static void copyBytes(byte[] dst, int dstStart, byte[] src, int srcStart, int length) {
    for (int i=0; i<length; i++)
      dst[dstStart + i] = src[srcStart + i];
  }

  private static void chainDecrypt(byte[] state, int chainLen, byte[] data, int len) {
   byte[] bound = new byte[256];
   int i = 0, j = 0, off = 0;

    copyBytes(bound, 0, state, 0, chainLen);

    while ( i < len )
      for (j = 0; j < chainLen && i < len; i++,j++) {
        int data_i = (bound[j] + data[i]) & 0xff;
        bound[j] = data[i] = (byte)data_i;
      }

    off = (j == chainLen) ? 0 : j;
    copyBytes(state, 0, bound, off, chainLen-off);
    copyBytes(state, chainLen-off, bound, 0, off);
  }
}
