package ObriLia;

/**
 * An object of a database schema (DatabaseSchema): a procedure, view, function or sequence, by name.
 */
class SchemaObjectInfo {
  private final String name;

  SchemaObjectInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
