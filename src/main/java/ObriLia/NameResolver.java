package ObriLia;

/**
 * Resolves the names of a table's columns, and a name's position among the names it knows.
 */
public interface NameResolver {
  /** The names of the table's columns. */
  String[] resolveNames(String catalog, String schema, String table);

  /** The position of the name (in lower case), or -1 when the resolver does not know it. */
  default int indexOf(String name) {
    // By default no name is known, so every lookup gives -1.
    return -1;
  }
}
