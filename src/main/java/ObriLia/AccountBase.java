package ObriLia;

/**
 * An account (user name, host and password) with the privileges granted under it, kept per name:
 * a user, or an object such as a table.
 */
abstract class AccountBase {
  private final String host;
  private final String password;

  /**
   * Only the host and password are kept; the entries by name belong to the subclass.
   */
  AccountBase(String userName, String host, String password) {
    this.host = host;
    this.password = password;
  }

  public String getHost() {
    return host;
  }

  public String getPassword() {
    return password;
  }

  /** The host of an entry granted with no host of its own: any host. */
  public String getDefaultHost() {
    return "%";
  }

  /** Grants the privilege bits (the PRIV_ constants of the account class, OR-ed) to the name. */
  public abstract void grantBits(String name, int privileges) throws Exception;

  /**
   * Grants one privilege to the name; grantBits takes several bits at once.
   */
  public abstract void grant(String name, Privilege privilege) throws Exception;

  /** True when the name holds the one privilege bit. */
  public abstract boolean hasBits(String name, int privilege) throws Exception;

  public abstract boolean has(String name, Privilege privilege) throws Exception;

  /**
   * The names that hold entries: users, or objects such as tables.
   */
  public abstract String[] getEntryNames();
}
