package ObriLia;

/**
 * The embedded schema: the script files built into the driver under a schema's name (the
 * EmbeddedScripts folder of that name), found by file name.
 */
public class SchemaInfo {
  private final String name;

  private SchemaInfo(String name) {
    this.name = name;
  }

  public static SchemaInfo create(String name) {
    return new SchemaInfo(name);
  }

  /** The text of the schema's file, or null when it has none of that name. */
  public String find(String file) {
    return EmbeddedScripts.find(name + "/" + file);
  }

  public String[] listNames() {
    return EmbeddedScripts.list(name);
  }
}
