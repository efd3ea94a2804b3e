/*
 * Checks that SnappyFramedInputStream and DecodingInputStream decode the framed format snappy-java
 * writes. The input includes a hand-spliced chunk that must be skipped and a chunk stored
 * uncompressed. It is read whole, over a channel-backed stream, and byte by byte. A corrupted
 * checksum must be refused, and DecodingInputStream's mode 0 must read a raw Snappy block with no
 * framing; verifyIdentifier runs before any read in each case.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.xerial.snappy.Snappy;
import org.xerial.snappy.SnappyFramedOutputStream;

class SnappyFramedInputStreamTest {
  /**
   * Filled by framed() and compared against decoded output, so framed() has to run before any
   * assertion uses it.
   */
  private final byte[] data = new byte[150000];

  /** snappy-java's framed stream of data: text chunks, then a random (stored) one, and a padding chunk after the first. */
  private byte[] framed() throws IOException {
    byte[] text = "the quick brown fox jumps over the lazy dog. ".repeat(3000).getBytes();
    System.arraycopy(text, 0, data, 0, 130000);
    byte[] noise = new byte[20000];
    new Random(7).nextBytes(noise);
    System.arraycopy(noise, 0, data, 130000, noise.length);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (SnappyFramedOutputStream snappy = new SnappyFramedOutputStream(out)) {
      snappy.write(data, 0, 130000);
      snappy.flush();
      snappy.write(noise);
    }
    byte[] stream = out.toByteArray();
    // After the 10-byte stream identifier each chunk starts with a type byte and a 3-byte
    // little-endian length, so 10 + 4 + length is where the first chunk ends; a length of 1000
    // gives first = 1014.
    int first = 10 + 4 + ((stream[11] & 0xff) | (stream[12] & 0xff) << 8 | (stream[13] & 0xff) << 16);
    ByteArrayOutputStream padded = new ByteArrayOutputStream();
    padded.write(stream, 0, first);
    // The spliced chunk declares a length of 3 and carries three payload bytes, which the reader
    // must skip without adding them to the output.
    padded.write(new byte[] {(byte) 0xfe, 3, 0, 0, 9, 9, 9});
    padded.write(stream, first, stream.length - first);
    return padded.toByteArray();
  }

  @Test
  void readsSnappyJavaFramesBackByteForByte() throws IOException {
    byte[] stream = framed();
    // Offset 10 is the first chunk's type byte; 0x00 marks the repeated text as compressed.
    assertEquals(0x00, stream[10]);
    // last points at the final chunk's 4-byte checksum; its type byte and 3 length bytes come just
    // before, so the type sits at last - 4.
    int last = stream.length - 4 - 20000;
    assertEquals(0x01, stream[last - 4], "the random chunk is stored uncompressed");

    SnappyFramedInputStream in = new SnappyFramedInputStream(new ByteArrayInputStream(stream));
    in.verifyIdentifier();
    assertArrayEquals(data, in.readAllBytes());
    // Past the end, read keeps returning -1.
    assertEquals(-1, in.read());
    // A channel's stream reports nothing available; the chunks are read to the source's end.
    SnappyFramedInputStream overChannel = new SnappyFramedInputStream(Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(stream))));
    overChannel.verifyIdentifier();
    assertArrayEquals(data, overChannel.readAllBytes());

    // Mode 1 is used with this framed stream, against mode 0 for the raw block in the last test.
    DecodingInputStream decoding = new DecodingInputStream(new ByteArrayInputStream(stream), 1);
    decoding.verifyIdentifier();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b = decoding.read(); b != -1; b = decoding.read()) {
      out.write(b);
    }
    assertArrayEquals(data, out.toByteArray());
  }

  @Test
  void refusesAChunkWithAWrongCrc() throws IOException {
    byte[] stream = framed();
    // Offset 14 is the first byte of the first chunk's checksum, right after its 4-byte header, so
    // changing it breaks the CRC.
    stream[14]++;
    SnappyFramedInputStream in = new SnappyFramedInputStream(new ByteArrayInputStream(stream));
    in.verifyIdentifier();
    // verifyIdentifier still passes; the mismatch surfaces on the first read.
    assertEquals("CRC failed.", assertThrows(FrameFormatException.class, () -> in.read(new byte[10])).getMessage());
  }

  @Test
  void readsAPlainBlockInMode0() throws IOException {
    byte[] text = "a plain snappy block, a plain snappy block".getBytes();
    DecodingInputStream in = new DecodingInputStream(new ByteArrayInputStream(Snappy.compress(text)), 0);
    in.verifyIdentifier();
    // remaining already equals the uncompressed length before any byte is read.
    assertEquals(text.length, in.remaining());
    assertArrayEquals(text, in.readAllBytes());
  }
}
