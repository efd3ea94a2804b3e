package ObriLia;

/**
 * Finds the tables and columns a statement names.
 */
public interface MetadataResolver {
  /** The table of the name, or null. */
  QueryMetadata findTable(String name);

  /** The column of the table (which may be null) with the name, or null. */
  NamedItem findColumn(String table, String name);
}
