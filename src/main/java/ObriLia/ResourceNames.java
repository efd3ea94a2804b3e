package ObriLia;

/**
 * The script file names kept for the driver's own objects: those of its system tables (sys_*).
 */
public final class ResourceNames {
  private ResourceNames() {
  }

  public static boolean isReserved(String name) {
    // Case does not count, so SYS_Tables and sys_tables are both reserved; a null name throws.
    return name.toLowerCase().startsWith("sys_");
  }
}
