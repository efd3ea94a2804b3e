/*
 * Pairs a byte array with a long offset; both are public mutable fields, and offset starts at
 * zero.
 */
package ObriLia;

class ByteBlock {

    public byte[] data = null;
    public long offset = 0;

    ByteBlock(byte[] x) {
        data = x;
    }
}
