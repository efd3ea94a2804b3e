package ObriLia;

/**
 * What a table listing holds: system tables or not, catalogs and schemas expanded, tables sorted.
 */
public class MetadataOptions {
  /**
   * By default: no system tables, catalogs and schemas expanded, tables sorted.
   */
  public boolean includeSystem;
  public boolean expandCatalogSchemas = true;
  public boolean sortTables = true;
}
