/*
 * Checks EncodingOutputStream's two modes against the JDK's AES. Mode 0 writes CTR-encrypted bytes
 * as if the data sat at position 21 of a longer stream. Mode 1 writes a 16-byte IV header, then
 * the data encrypted in CBC mode with PKCS5 padding. WrappedOutputStream's typed writes are
 * checked by decrypting its output and reading it back with DataInputStream: values are
 * big-endian, strings and blocks carry an int length prefix, and nothing reaches the sink until
 * the flag is set and another write follows.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class EncodingOutputStreamTest {
  /**
   * A 16-byte key makes this AES-128.
   */
  private final SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
  private final byte[] iv = new byte[16];
  private final CryptoConfig config;
  private final byte[] data = "an encoder chosen by mode, an encoder chosen by mode".getBytes();

  EncodingOutputStreamTest() {
    Arrays.fill(iv, (byte) 0xff);
    config = new CryptoConfig(key, iv);
  }

  /** Decrypts a stream that starts with its IV, in CBC mode. */
  private byte[] decrypt(byte[] stream) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(stream, 0, 16));
    return cipher.doFinal(stream, 16, stream.length - 16);
  }

  @Test
  void writesWhatTheEncoderOfItsModeGives() throws Exception {
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    // 21 is the stream position at which the data starts, and 0 selects the positional CTR
    // encoder, as the check below shows.
    EncodingOutputStream positional = new EncodingOutputStream(sink, config, 21, 0);
    positional.write(data, 0, data.length);
    positional.finish();
    // CTR over the whole data from its start (the counter runs past the all-ones IV), from byte 21 on
    Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
    ctr.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
    // 21 leading zeros plus 52 data bytes make 73 bytes, so the keystream spans five 16-byte
    // blocks and the data starts 5 bytes into the second.
    byte[] plain = new byte[21 + data.length];
    System.arraycopy(data, 0, plain, 21, data.length);
    byte[] whole = ctr.doFinal(plain);
    // Only bytes from 21 on are compared because the stream wrote the data alone, not the bytes
    // before it.
    assertArrayEquals(Arrays.copyOfRange(whole, 21, whole.length), sink.toByteArray());

    sink.reset();
    EncodingOutputStream stream = new EncodingOutputStream(sink, config, 21, 1);
    // Mode 1 writes its IV at construction, before any data.
    assertEquals(16, sink.size(), "the IV header is written before the first write");
    stream.write(data, 0, data.length);
    stream.finish();
    assertArrayEquals(data, decrypt(sink.toByteArray()));
  }

  @Test
  void wrappedStreamWritesValuesThroughItsEncoder() throws Exception {
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    WrappedOutputStream out = new WrappedOutputStream(sink, new StreamOptions(), "test", config);
    out.writeLong(-7L);
    out.writeBoolean(true);
    out.writeByte(0x85);
    // The string is written as an int length and then its UTF-8 bytes; é takes two bytes, so the
    // length is 6, not 5.
    out.writeString("h\u00e9llo");
    out.writeBlock(new ByteBlock(new byte[] {1, 2, 3}));
    out.write(data, 0, data.length);
    assertEquals(0, sink.size(), "values wait in the buffer");
    out.setFlag(true);
    out.write('!');
    // More than 16 bytes means that ciphertext has followed the IV header.
    assertTrue(sink.size() > 16);
    out.close();

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(decrypt(sink.toByteArray())));
    assertEquals(-7L, in.readLong());
    assertTrue(in.readBoolean());
    assertEquals(0x85, in.readUnsignedByte());
    assertArrayEquals("h\u00e9llo".getBytes("UTF-8"), in.readNBytes(in.readInt()));
    assertArrayEquals(new byte[] {1, 2, 3}, in.readNBytes(in.readInt()));
    assertArrayEquals(data, in.readNBytes(data.length));
    assertEquals('!', in.read());
    // close finished the cipher, so the padding is removed and nothing follows '!'.
    assertEquals(-1, in.read());
  }
}
