package ObriLia;

/**
 * Connection properties read as settings by name.
 */
public enum ConnectionProperty {
  /**
   * Each constant's name is the setting's name, so renaming one changes what is read.
   */
  ExpandCatalogSchemas,
  SortTables
}
