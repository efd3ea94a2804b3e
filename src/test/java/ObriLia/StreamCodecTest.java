/*
 * Checks StreamCodec in zlib and gzip modes against java.util.zip. Encoder output must be read
 * back by InflaterInputStream and GZIPInputStream. The decoder must accept Deflater and GZIP
 * output fed in uneven pieces, or whole through decodeStream. Output reaches the test only through
 * the StreamListener, whose callbacks append to the shared encoded and decoded buffers. Each codec
 * is given its type after construction, and after reset it needs setType again.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;

class StreamCodecTest {
  /**
   * 400 copies of a 31-byte sentence give 12400 bytes, so the cut at 5000 and the half cut fall
   * inside the data.
   */
  private final byte[] data = "zlib and gzip, chunk by chunk. ".repeat(400).getBytes();
  private final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
  private final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
  /**
   * The callbacks collect encoded and decoded bytes; onError does nothing, so a failure shows only
   * as wrong output.
   */
  private final StreamListener listener = new StreamListener() {
    public void onEncoded(byte[] bytes) {
      encoded.writeBytes(bytes);
    }

    public void onDecoded(byte[] bytes) {
      decoded.writeBytes(bytes);
    }

    public void onError(int code, String description) {
    }
  };

  private StreamCodec codec(int type) {
    StreamCodec codec = new StreamCodec(listener, null);
    codec.setType(type);
    return codec;
  }

  @Test
  void compressesWhatJavaUtilZipReadsBack() throws IOException {
    StreamCodec zlib = codec(StreamCodec.TYPE_ZLIB);
    zlib.setInput(java.util.Arrays.copyOf(data, 5000));
    // Flushing mid-stream must not end it: the two halves still inflate as one stream.
    zlib.flushEncoder(false);
    zlib.setInput(java.util.Arrays.copyOfRange(data, 5000, data.length));
    zlib.finish();
    byte[] stream = encoded.toByteArray();
    assertArrayEquals(data, new InflaterInputStream(new ByteArrayInputStream(stream)).readAllBytes());
    // The recorded bytes must equal the final bytes of the emitted stream, as many as getRecorded
    // returns.
    byte[] recorded = zlib.getRecorded();
    assertArrayEquals(recorded, java.util.Arrays.copyOfRange(stream, stream.length - recorded.length, stream.length));

    // encoded is shared, so it is cleared before gzip writes into it.
    encoded.reset();
    StreamCodec gzip = codec(StreamCodec.TYPE_GZIP);
    gzip.setInput(data);
    gzip.finish();
    assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(encoded.toByteArray())).readAllBytes());
  }

  private byte[] compress(OutputStream out, ByteArrayOutputStream sink) throws IOException {
    out.write(data);
    // Closing finishes the compressed stream before sink is read.
    out.close();
    return sink.toByteArray();
  }

  /** Drains the stream in pieces that cut through its header and then through the data. */
  private void drainInPieces(StreamCodec codec, byte[] stream) {
    // The pieces are 0 to 1, 1 to 12, 12 to half, and half to end; each is drained before the
    // next, so the decoder must keep partial header state across calls.
    int[] cuts = {0, 1, 12, stream.length / 2, stream.length};
    for (int i = 1; i < cuts.length; i++) {
      codec.setInput(java.util.Arrays.copyOfRange(stream, cuts[i - 1], cuts[i]));
      codec.drain();
    }
  }

  @Test
  void decompressesDeflaterAndGzipOutputInPieces() throws IOException {
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    byte[] zlibStream = compress(new DeflaterOutputStream(sink), sink);
    drainInPieces(codec(StreamCodec.TYPE_ZLIB), zlibStream);
    assertArrayEquals(data, decoded.toByteArray());
    // A fresh codec decodes the same bytes through decodeStream's InputStream.
    assertArrayEquals(data, codec(StreamCodec.TYPE_ZLIB).decodeStream(new ByteArrayInputStream(zlibStream)).readAllBytes());

    decoded.reset();
    sink = new ByteArrayOutputStream();
    byte[] gzipStream = compress(new GZIPOutputStream(sink), sink);
    // Byte 3 is the gzip flag byte; the name goes right after the 10-byte fixed header.
    gzipStream[3] = 8; // a file name field: the header runs to its zero byte
    byte[] named = new byte[gzipStream.length + 4];
    System.arraycopy(gzipStream, 0, named, 0, 10);
    // The name and its terminating zero take 4 bytes; the cut at 12 splits them across two pieces.
    System.arraycopy("a.t\0".getBytes(), 0, named, 10, 4);
    System.arraycopy(gzipStream, 10, named, 14, gzipStream.length - 10);
    drainInPieces(codec(StreamCodec.TYPE_GZIP), named);
    assertArrayEquals(data, decoded.toByteArray());
    assertEquals(new String(data), new String(codec(StreamCodec.TYPE_GZIP).decodeStream(new ByteArrayInputStream(named)).readAllBytes()));
  }

  @Test
  void decodesANewStreamAfterReset() throws IOException {
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    byte[] zlibStream = compress(new DeflaterOutputStream(sink), sink);
    StreamCodec zlib = codec(StreamCodec.TYPE_ZLIB);
    drainInPieces(zlib, zlibStream);
    // reset clears the type as well, so setType must come again before the codec decodes the
    // second stream.
    zlib.reset();
    zlib.setType(StreamCodec.TYPE_ZLIB);
    // decoded is cleared so that only the second pass's output is compared.
    decoded.reset();
    drainInPieces(zlib, zlibStream);
    assertArrayEquals(data, decoded.toByteArray());
  }
}
