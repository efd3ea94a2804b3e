package ObriLia;

/**
 * Static helpers for arrays and maps.
 */
final class MapUtils {
  private MapUtils() {
  }

  static void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int count) {
    System.arraycopy(source, sourceOffset, target, targetOffset, count);
  }
}
