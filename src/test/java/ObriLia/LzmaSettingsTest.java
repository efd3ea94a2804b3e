/*
 * Checks the method name LzmaSettings.create gives for three dictionary sizes: 2^24 bytes is named
 * by its exponent, 3 MiB with an "m" suffix, and 96 KiB with a "k" suffix.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LzmaSettingsTest {
  @Test
  void namesTheMethodByDictionarySize() {
    assertEquals("LZMA:24", LzmaSettings.create(1 << 24).compressionMethod);
    assertEquals("LZMA:3m", LzmaSettings.create(3 << 20).compressionMethod);
    assertEquals("LZMA:96k", LzmaSettings.create(96 << 10).compressionMethod);
  }
}
