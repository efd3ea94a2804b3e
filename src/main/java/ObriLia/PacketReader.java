/*
 * Keeps bytes that the transport reports to its listener and cuts whole packets off the front of
 * that buffer. The constructor registers a BufferSink on the transport, and feed passes data to
 * the transport's send. readPacket parses a header from the buffered bytes and removes one packet
 * once all of its bytes are present.
 */
package ObriLia;

import java.io.ByteArrayOutputStream;

/**
 * Buffers data from a channel and splits it into complete packets
 */
final class PacketReader {
  private final ByteArrayOutputStream buffer;
  private final DataChannel transport;
  private long sizeLimit = 0;

  public PacketReader(DataChannel transport) {
    buffer = new ByteArrayOutputStream();
    this.transport = transport;
    this.transport.setListener(new BufferSink(buffer));
  }
  
  public void setSizeLimit(long sizeLimit) {
    this.sizeLimit = sizeLimit; 
  }

  public void feed(byte[] data, int off, int len) {
    transport.send(data, off, len);
  }

  public RawPacket readPacket() throws Exception {
    // With fewer than 4 buffered bytes it returns null without trying to parse.
    if (buffer.size() < 4) {
      return null;
    }
    byte[] array = buffer.toByteArray();
    RawPacket p = RawPacket.parse(array, sizeLimit);
    int len = p.length;
    int rem = array.length - len;
    // A parsed length larger than what is buffered means the packet is incomplete, so it returns
    // null and leaves the buffer untouched. For example, a length of 100 with 60 bytes buffered
    // gives rem = -40.
    if (rem < 0) {
      return null;
    }
    byte[] packet = new byte[len];
    System.arraycopy(array, 0, packet, 0, len);
    RawPacket result = new RawPacket(p.tag, packet);
    // Only the rem bytes that follow the packet are kept, so the next call starts at the next
    // packet.
    buffer.reset();
    buffer.write(array, len, rem);
    return result;
  }
  
  class BufferSink implements DataListener {
    private ByteArrayOutputStream buffer;
    public BufferSink(ByteArrayOutputStream buffer) {
      this.buffer = buffer;
    }
    @Override
    public void onData(byte[] data, int offset, int length) {
      buffer.write(data, offset, length);
    }
  }
  
}
