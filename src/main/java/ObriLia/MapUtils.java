package ObriLia;

import java.util.Hashtable;

/**
 * Static helpers for arrays and maps.
 */
final class MapUtils {
  private MapUtils() {
  }

  static void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int count) {
    System.arraycopy(source, sourceOffset, target, targetOffset, count);
  }

  /** Puts the value under the name in lower case, so that get finds it without regard to case. */
  static void put(Hashtable table, String name, Object value) {
    // put and get lower-case the name the same way; keys stored another way are not found by get.
    table.put(name.toLowerCase(), value);
  }

  static Object get(Hashtable table, String name) {
    return table.get(name.toLowerCase());
  }

  /** Wakes the threads that wait on the lock. */
  static void notifyWaiters(Object lock) {
    // notifyAll needs the lock's monitor, so the lock is held for the call.
    synchronized (lock) {
      lock.notifyAll();
    }
  }
}
