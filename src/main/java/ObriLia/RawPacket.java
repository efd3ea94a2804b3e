package ObriLia;

/**
 * An SSH binary packet (RFC 4253 6): its message number and its bytes, the 4-byte length first.
 */
class RawPacket {
  final int tag;
  final int length;
  final byte[] data;

  RawPacket(int tag, byte[] data) {
    this.tag = tag;
    this.data = data;
    this.length = data.length;
  }

  /**
   * Reads the header at the start of buffer: the whole length (4 + the packet length) and, once
   * the buffer holds it, the message number. A sizeLimit above 0 refuses longer packets.
   */
  static RawPacket parse(byte[] buffer, long sizeLimit) {
    // The length field is read unsigned, and 4 is added for the field itself: a field of 0x10
    // gives 20.
    long length = 4L + (ByteUtils.readInt(buffer, 0, 4) & 0xffffffffL);
    // Refuses a total that would not fit an int before the cast below; a sizeLimit of 0 sets no
    // limit.
    if (length > Integer.MAX_VALUE || sizeLimit > 0 && length > sizeLimit) {
      throw new CodecException(1014, "Invalid packet.");
    }
    // Byte 5 follows the length and the padding-length byte. While the buffer does not reach it,
    // the tag is 0.
    return new RawPacket(buffer.length > 5 ? buffer[5] & 0xff : 0, (int) length);
  }

  /**
   * A header only: data stays null, and length is the whole packet's.
   */
  private RawPacket(int tag, int length) {
    this.tag = tag;
    this.data = null;
    this.length = length;
  }
}
