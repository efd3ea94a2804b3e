package ObriLia;

/**
 * Helpers of the LZMA settings.
 */
class LzmaUtils {
  /**
   * The method name as archivers list it: "LZMA:" and the dictionary size, as its power of two
   * when it is one (LZMA:24 for 16 MiB), else in whole MiB ("m"), KiB ("k") or bytes ("b").
   */
  static String getMethodName(long dictionarySize) {
    // A single set bit means a power of two: 1 << 24 gives LZMA:24.
    if (Long.bitCount(dictionarySize) == 1) {
      return "LZMA:" + Long.numberOfTrailingZeros(dictionarySize);
    }
    // 3145728 (3 MiB) gives LZMA:3m; 1536 falls through to LZMA:1536b. Zero also ends here, as
    // LZMA:0m.
    if (dictionarySize % (1 << 20) == 0) {
      return "LZMA:" + (dictionarySize >> 20) + "m";
    }
    if (dictionarySize % (1 << 10) == 0) {
      return "LZMA:" + (dictionarySize >> 10) + "k";
    }
    return "LZMA:" + dictionarySize + "b";
  }
}
