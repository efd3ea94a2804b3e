/*
 * Checks that ChainedByteCodec, loaded with a one-byte state, encodes bytes exactly as the XZ for
 * Java delta filter does at the matching distance. It also checks that a second codec, loaded with
 * the first one's saved state, decodes the result back. Data is fed in two calls cut mid-stream,
 * so the history of earlier bytes must carry over from one call to the next.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.tukaani.xz.DeltaOptions;
import org.tukaani.xz.FinishableOutputStream;
import org.tukaani.xz.FinishableWrapperOutputStream;

class ChainedByteCodecTest {
  /** Transforms data in two calls, cut at the given place. */
  private static byte[] twoCalls(ChainedByteCodec codec, byte[] data, int cut, boolean enc) {
    byte[] first = Arrays.copyOf(data, cut);
    byte[] second = Arrays.copyOfRange(data, cut, data.length);
    codec.transform(first, first.length, enc);
    codec.transform(second, second.length, enc);
    byte[] out = Arrays.copyOf(first, data.length);
    System.arraycopy(second, 0, out, cut, second.length);
    return out;
  }

  @Test
  @Timeout(10)
  void deltaEncodingEqualsXzAndDecodesBack() throws Exception {
    byte[] data = new byte[1000];
    new Random(3).nextBytes(data);
    int distance = 200;
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    try (FinishableOutputStream xz = new DeltaOptions(distance).getOutputStream(new FinishableWrapperOutputStream(sink))) {
      xz.write(data);
    }

    ChainedByteCodec encoder = new ChainedByteCodec();
    // The state byte holds distance minus one, as the XZ delta filter's property byte does, so 200
    // is stored as 199.
    encoder.loadState(new byte[] {(byte) (distance - 1)});
    byte[] encoded = twoCalls(encoder, data, 333, true);
    assertArrayEquals(sink.toByteArray(), encoded);

    ChainedByteCodec decoder = new ChainedByteCodec();
    decoder.loadState(encoder.saveState());
    assertArrayEquals(data, twoCalls(decoder, encoded, 150, false));
  }
}
