package ObriLia;

/**
 * How a connection caches query results: whether caching is on (AutoCache), and how column names
 * fit the cache database's column length.
 */
public class CacheOptions {
  /**
   * Fixed at construction; the column-name settings can change later.
   */
  private final boolean enabled;
  public boolean keepVowels = true;
  public int maxColumnLength = -1;

  public CacheOptions(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
