package ObriLia;

/**
 * The privilege entry of a user name on any host.
 */
class UserIdentity extends PrivilegeEntry {
  /**
   * The name alone identifies the entry. No host is passed on.
   */
  UserIdentity(String name) {
    super(name);
  }
}
