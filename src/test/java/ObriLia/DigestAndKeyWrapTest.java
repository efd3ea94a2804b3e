/*
 * Checks AesKeyWrap on a fixed key-wrap vector, both ways, and its errors for a wrong key and a
 * short input. Checks Sha1Digest against the known digest of "abc" and against the JDK's SHA-1
 * over longer input. Checks that Sha1Digest is refused while LzmaDefaults.sha1Enabled is off.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DigestAndKeyWrapTest {
  static final HexFormat HEX = HexFormat.of();

  @Test
  void wrapsAndUnwrapsRfc3394Vector() throws Exception {
    byte[] kek = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
    byte[] key = HEX.parseHex("00112233445566778899aabbccddeeff");
    byte[] wrapped = HEX.parseHex("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5");
    AesKeyWrap wrap = new AesKeyWrap();
    // Wrapping adds one 8-byte block, so a 16-byte key becomes 24 bytes.
    assertArrayEquals(wrapped, wrap.wrapKey(kek, key, 0, 16));
    assertArrayEquals(key, wrap.unwrapKey(kek, wrapped, 0, 24));
  }

  @Test
  void unwrapRefusesWrongKeyAndShortInput() {
    byte[] wrapped = HEX.parseHex("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5");
    AesKeyWrap wrap = new AesKeyWrap();
    assertEquals("Integrity check failed.",
        assertThrows(CodecException.class, () -> wrap.unwrapKey(new byte[16], wrapped, 0, 24)).getMessage());
    assertEquals("Invalid length.",
        assertThrows(CodecException.class, () -> wrap.unwrapKey(new byte[16], wrapped, 0, 16)).getMessage());
  }

  @Test
  void sha1OfAbcAndOfTwoBlocks() throws Exception {
    Sha1Digest sha1 = new Sha1Digest();
    sha1.update("abc".getBytes(StandardCharsets.US_ASCII), 0, 3);
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HEX.formatHex(sha1.digest()));
    // 120 bytes fill one 64-byte block and most of a second; with the 0x80 byte and the 8-byte
    // length the padding reaches 129 bytes and needs a third block.
    byte[] longer = new byte[120];
    // reset makes the second digest start from a fresh state.
    sha1.reset();
    sha1.update(longer, 0, longer.length);
    assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(longer), sha1.digest());
  }

  @Test
  void sha1RefusedWhenSwitchedOff() {
    // The flag is static and shared by all tests, so it is restored in finally.
    LzmaDefaults.sha1Enabled = false;
    try {
      assertEquals(702, assertThrows(CodecException.class, () -> new Sha1Digest().digest()).getCode());
    } finally {
      LzmaDefaults.sha1Enabled = true;
    }
  }
}
