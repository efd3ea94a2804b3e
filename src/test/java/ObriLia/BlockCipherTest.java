/*
 * Checks the driver's CBC block ciphers against the JDK and BouncyCastle providers: matches
 * encrypts DATA with one cipher object, compares the bytes with the provider's CBC/PKCS5Padding
 * result under the same key and IV, and decrypts them back with a second object. Each cipher class
 * under test is built from the key, the IV and a mode number, 3 to encrypt and 1 to decrypt. The
 * last test expects CodecException codes for input of a bad length or with bad padding.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class BlockCipherTest {
  /**
   * 24 ASCII bytes, a three-key DESede key; the tests cut it to its first 16 bytes for the ciphers
   * that take 128-bit keys.
   */
  static final byte[] KEY = "0123456789abcdefFEDCBA98".getBytes(StandardCharsets.US_ASCII);
  static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};
  static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);

  /** Encrypts with the cipher in mode 3, checks it against the reference, and decrypts it back in mode 1. */
  static void matches(Cipher reference, String algorithm, byte[] key, BlockCipher encryptor, BlockCipher decryptor)
      throws Exception {
    reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(IV));
    byte[] sealed = encryptor.process(DATA, 0, DATA.length);
    assertArrayEquals(reference.doFinal(DATA), sealed, algorithm);
    // Decrypting must strip the padding again, so the 43 bytes of DATA come back from the 48
    // sealed bytes (43 padded up to a multiple of 8).
    assertArrayEquals(DATA, decryptor.process(sealed, 0, sealed.length), algorithm);
  }

  static Cipher bc(String algorithm) throws Exception {
    return Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", new BouncyCastleProvider());
  }

  @Test
  void tripleDesMatchesTheJdkWithTwoAndThreeKeys() throws Exception {
    matches(Cipher.getInstance("DESede/CBC/PKCS5Padding"), "DESede", KEY,
        new TripleDesCbcMode(KEY, IV, 3, 0, 0), new TripleDesCbcMode(KEY, IV, 1, 0, 0));
    byte[] twoKeys = Arrays.copyOf(KEY, 16);
    // Mode 4 with a 16-byte key must give the same bytes as three-key DESede whose third key
    // repeats the first, the 24 bytes K1 K2 K1 built here.
    byte[] asThree = Arrays.copyOf(KEY, 24);
    System.arraycopy(KEY, 0, asThree, 16, 8);
    Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(asThree, "DESede"), new IvParameterSpec(IV));
    assertArrayEquals(jdk.doFinal(DATA), new TripleDesCbcMode(twoKeys, IV, 4, 0, 0).process(DATA, 0, DATA.length));
  }

  @Test
  void eightByteCiphersMatchTheirBouncyCastleEngines() throws Exception {
    byte[] key = Arrays.copyOf(KEY, 16);
    matches(bc("CAST5"), "CAST5", key, new KeyedCipher(key, IV, 3, 0, 0), new KeyedCipher(key, IV, 1, 0, 0));
    matches(bc("TEA"), "TEA", key, new BlockCipherStream(key, IV, 3, 0, 0), new BlockCipherStream(key, IV, 1, 0, 0));
    matches(bc("XTEA"), "XTEA", key, new BlockKeyStream(key, IV, 3, 0, 0), new BlockKeyStream(key, IV, 1, 0, 0));
    matches(bc("Blowfish"), "Blowfish", key, new ChunkCodec(key, IV, 3, 0), new ChunkCodec(key, IV, 1, 0));
  }

  @Test
  void refusesBadLengthsAndPadding() throws Exception {
    BlockCipher decryptor = new KeyedCipher(Arrays.copyOf(KEY, 16), IV, 1, 0, 0);
    // 12 bytes are not a whole number of 8-byte blocks, and the decryptor must refuse them with
    // code 1012.
    assertEquals(1012, assertThrows(CodecException.class, () -> decryptor.process(DATA, 0, 12)).getCode());
    byte[] sealed = new TripleDesCbcMode(KEY, IV, 3, 0, 0).process(DATA, 0, DATA.length);
    BlockCipher tripleDes = new TripleDesCbcMode(KEY, IV, 1, 0, 0);
    // The first 16 sealed bytes decrypt to "The quick brown " with no padding, and its last byte,
    // a space (32), is not a valid padding length for 8-byte blocks, so code 1013 is expected.
    assertEquals(1013, assertThrows(CodecException.class, () -> tripleDes.process(sealed, 0, 16)).getCode());
  }
}
