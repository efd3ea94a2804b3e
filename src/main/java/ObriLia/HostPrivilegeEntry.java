package ObriLia;

/**
 * The privilege entry of a name granted from one host.
 */
class HostPrivilegeEntry extends PrivilegeEntry {
  private final String host;

  /**
   * The host comes before the name; only the name goes to PrivilegeEntry.
   */
  HostPrivilegeEntry(String host, String name) {
    super(name);
    this.host = host;
  }
}
