package ObriLia;

/** Whether the cache has a table yet. */
public final class CacheSchemaUtils {
  private CacheSchemaUtils() {
  }

  /** True when the cache database has no table of the table's name. */
  public static boolean needsSchema(SwitchListener cache, QueryMetadata table) throws Exception {
    return cache.getColumns(null, null, table.getName()).length == 0;
  }
}
