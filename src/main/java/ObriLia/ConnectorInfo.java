package ObriLia;

/**
 * A connector as the ModuleRegistry lists it: the prefix its ops are registered under, and the
 * path of the library (jar) their classes are loaded from.
 */
class ConnectorInfo {
  private final String name;
  private final String path;

  /**
   * Both values are kept as given; neither is checked or resolved here.
   */
  ConnectorInfo(String name, String path) {
    this.name = name;
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }
}
