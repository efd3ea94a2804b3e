/*
 * Abstract codec contract: subclasses turn arrays of byte chunks into one byte array and back, and
 * create and write data blocks.
 */
package ObriLia;

public abstract class BlockCodec extends BaseCodec {
    public abstract byte[] encode(byte[][] data) throws CodecException;
    public abstract byte[][] decode(byte[] rawData) throws CodecException;
    public abstract DataBlock createBlock(boolean sealed) throws CodecException;
    public abstract void writeBlock(DataBlock block) throws CodecException;
}
