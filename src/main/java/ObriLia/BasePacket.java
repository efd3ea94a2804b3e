package ObriLia;

import java.util.Arrays;

/**
 * Base of the OpenPGP packets (RFC 4880 4.2): a tag and a body. A loaded packet's body is read by
 * decodeBody on first use; the packet is written back as loaded until a field changes, then from
 * its fields by encodeBody, with a new-format header.
 */
public abstract class BasePacket {
  /** The text toString builds. */
  protected PacketBuffer buf = new PacketBuffer();
  private int tag;
  private byte[] packet;
  private byte[] body;
  private int position;
  private boolean parsed = true;
  private boolean dirty;

  protected abstract void encodeBody(PacketBuffer packet) throws CodecException;

  protected abstract void decodeBody() throws CodecException;

  protected void setPacketTag(int tag) {
    this.tag = tag;
  }

  /** Loads one whole packet with an old- or new-format header. */
  public void load(byte[] packet) {
    // Bit 0x40 of the first byte marks the new header format.
    int first = packet[0] & 0xff;
    int start;
    long length;
    if ((first & 0x40) != 0) {
      int octet = packet[1] & 0xff;
      // New-format length: one byte when under 192, two bytes for 192 to 223, and otherwise a
      // marker byte followed by four bytes.
      start = octet < 192 ? 2 : octet < 224 ? 3 : 6;
      // Two-byte length: 195 then 40 gives (3 << 8) + 40 + 192 = 1000.
      length = start == 2 ? octet : start == 3 ? ((octet - 192) << 8) + (packet[2] & 0xff) + 192 : readNumber(packet, 2, 4);
    } else {
      int lengthType = first & 3;
      // Old format: length types 0, 1 and 2 mean 1, 2 or 4 length bytes, and type 3 means the rest
      // of the packet.
      start = lengthType == 3 ? 1 : 1 + (1 << lengthType);
      length = lengthType == 3 ? packet.length - 1 : readNumber(packet, 1, 1 << lengthType);
    }
    int type = (first & 0x40) != 0 ? first & 0x3f : (first >> 2) & 15;
    // Bit 0x80 must be set, the tag must be this packet's tag, and the body must fit in the bytes
    // given.
    if ((first & 0x80) == 0 || type != tag || start + length > packet.length) {
      throw new CodecException(101, "Not a valid tag " + tag + " packet.");
    }
    // Cloned, so later changes to the caller's array do not reach toBytes.
    this.packet = packet.clone();
    this.body = Arrays.copyOfRange(packet, start, start + (int) length);
    this.parsed = false;
    this.dirty = false;
  }

  /** The whole packet. */
  public byte[] toBytes() {
    ensureParsed();
    // An unchanged loaded packet is returned byte for byte.
    if (packet != null && !dirty) {
      return packet.clone();
    }
    PacketBuffer content = new PacketBuffer();
    encodeBody(content);
    int length = content.getLength();
    PacketBuffer out = new PacketBuffer();
    // Always written with a new-format header.
    out.write(0xc0 | tag);
    if (length < 192) {
      out.write(length);
    } else if (length < 8384) {
      // A length of 1000 is written as 195 then 40.
      out.write(((length - 192) >> 8) + 192);
      out.write(length - 192);
    } else {
      out.write(255);
      writeNumber(out, length, 4);
    }
    out.writeBytes(content.getBytes(), length);
    return out.getBytes();
  }

  protected void ensureParsed() {
    if (!parsed) {
      // Set before decodeBody, so a call back into ensureParsed from inside it does not decode
      // again.
      parsed = true;
      position = 0;
      decodeBody();
    }
  }

  protected void markDirty() {
    dirty = true;
  }

  private static long readNumber(byte[] data, int offset, int count) {
    long value = 0;
    for (int i = 0; i < count; i++) {
      value = (value << 8) | (data[offset + i] & 0xff);
    }
    return value;
  }

  /** Moves past count body bytes and returns where they start. */
  private int advance(int count) {
    // Position stays where it was when the body is too short.
    if (position + count > body.length) {
      throw new CodecException(102, "Packet body ends too early.");
    }
    position += count;
    return position - count;
  }

  /** Reads a count-byte big-endian number from the body. */
  protected int readNumber(int count) {
    return (int) readNumber(body, advance(count), count);
  }

  /** Reads count body bytes (all that are left for -1) into target. */
  protected void readBytes(PacketBuffer target, int count) {
    int length = count < 0 ? body.length - position : count;
    target.write(body, advance(length), length);
  }

  protected void readS2k(S2k s2k) {
    s2k.type = readNumber(1);
    s2k.hashAlgorithm = readNumber(1);
    // Types 0, 1 and 3 are simple, salted, and iterated and salted S2K. Types 1 and 3 carry an
    // 8-byte salt, and type 3 also carries a one-byte coded count.
    if (s2k.type != 0 && s2k.type != 1 && s2k.type != 3) {
      throw new CodecException(103, "Unsupported S2K type " + s2k.type + ".");
    }
    if (s2k.type != 0) {
      int start = advance(8);
      s2k.salt = Arrays.copyOfRange(body, start, start + 8);
    }
    if (s2k.type == 3) {
      s2k.count = readNumber(1);
    }
  }

  protected void writeNumber(PacketBuffer packet, int value, int count) {
    for (int i = count - 1; i >= 0; i--) {
      packet.write(value >>> (8 * i));
    }
  }

  protected void writeS2k(PacketBuffer packet, S2k s2k) {
    writeNumber(packet, s2k.type, 1);
    writeNumber(packet, s2k.hashAlgorithm, 1);
    if (s2k.type != 0) {
      packet.writeBytes(s2k.salt, 8);
    }
    if (s2k.type == 3) {
      writeNumber(packet, s2k.count, 1);
    }
  }

  @Override
  public String toString() {
    buf.reset();
    buf.append("Packet tag: ");
    buf.append(tag);
    return buf.getText();
  }
}
