package ObriLia;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects that the jobs of one read share, by name, such as its page buffer.
 */
public class StateStore {
  /**
   * A concurrent map, so the jobs of one read can share it across threads. It takes no null keys
   * or values.
   */
  private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

  public StateStore() {
  }

  /** A store whose "logger" is the log given (none when null). */
  public StateStore(LogSession logger) {
    if (logger != null) {
      put("logger", logger);
    }
  }

  public void put(String key, Object value) {
    // Replaces any earlier value under the key. A null key or value throws NullPointerException.
    values.put(key, value);
  }

  public Object get(String key) {
    // Null when nothing is stored under the key.
    return values.get(key);
  }
}
