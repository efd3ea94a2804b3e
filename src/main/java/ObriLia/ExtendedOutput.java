package ObriLia;

import java.io.IOException;

/**
 * An output that writes values as well as bytes, and flushes and finishes its buffer.
 */
public interface ExtendedOutput {
  /**
   * Value writes throw no IOException; writeBlock, flushBuffer and finishBuffer can.
   */
  void writeLong(long val);

  void writeBoolean(boolean val);

  void writeByte(int val);

  void writeString(String val);

  void writeBlock(ByteBlock data) throws IOException;

  void setFlag(boolean isSet);

  void flushBuffer() throws IOException;

  void finishBuffer() throws IOException;
}
