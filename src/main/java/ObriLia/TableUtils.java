package ObriLia;

/**
 * Helpers over a data provider's tables.
 */
public final class TableUtils {
  private TableUtils() {
  }

  /** True when the provider has the table (names ignore case). */
  public static boolean exists(SwitchListener provider, QueryMetadata table) throws ScriptException {
    try {
      // Lists the schema's tables and compares names without regard to case; the catalog is not
      // used.
      for (TableInfo info : provider.getTables(null, table.getSchema(), null, null)) {
        if (info.getName().equalsIgnoreCase(table.getName())) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      // Any failure, checked or unchecked, reaches the caller as what ErrorFactory.wrap gives.
      throw ErrorFactory.wrap(e);
    }
  }
}
