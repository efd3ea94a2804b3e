package ObriLia;

/**
 * Writes single bytes.
 */
public interface ByteWriter {
  void writeByte(int value);
}
