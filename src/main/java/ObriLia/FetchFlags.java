package ObriLia;

/**
 * The flags of how a query part is fetched: its rows, or only its columns (schema only); a part
 * whose columns another part shares may be fetched schema only.
 */
public final class FetchFlags {
  public static final int DEFAULT = 0;
  public static final int SCHEMA_ONLY = 2;
  /**
   * The flags are bits and combine: SCHEMA_ONLY | SHARED_SCHEMA is 6, and both tests below are
   * true for it.
   */
  public static final int SHARED_SCHEMA = 4;

  private FetchFlags() {
  }

  public static boolean isSchemaOnly(int flags) {
    return (flags & SCHEMA_ONLY) != 0;
  }

  public static boolean allowsSharedSchema(int flags) {
    return (flags & SHARED_SCHEMA) != 0;
  }
}
