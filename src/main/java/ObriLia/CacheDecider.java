package ObriLia;

/**
 * Decides whether a statement is answered from the cache as it stands (the cache mode overridden):
 * always when Offline is true; with AutoCache, a SELECT whose tables were all cached less than
 * CacheTolerance seconds (600 by default) ago. A CACHE statement otherwise reads HarperDB.
 */
public class CacheDecider {
  private final DriverConnection connection;

  public CacheDecider(DriverConnection connection, SessionContext context) {
    this.connection = connection;
  }

  public boolean shouldOverride(QueryTree query) {
    if (connection.getConfigFlag("Offline", false)) {
      return true;
    }
    // CACHE statements and anything but a SELECT are answered from the cache only when Offline is
    // on.
    if (query.getCacheTable() != null || query.getSelect() == null || !connection.getConfigFlag("AutoCache", false)) {
      return false;
    }
    // Seconds to milliseconds: the default 600 s is 600000 ms.
    long tolerance = PlatformUtils.toInt(connection.getProperty("CacheTolerance"), 600) * 1000L;
    for (QueryMetadata table : query.getSelect().getTableRefs()) {
      // One subquery in FROM, or one table that is stale or never cached, sends the whole query to
      // HarperDB.
      if (table.isSubquery() || !connection.getCacheManager().isCached(table.getName(), tolerance)) {
        return false;
      }
    }
    return true;
  }
}
