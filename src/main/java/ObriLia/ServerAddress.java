package ObriLia;

/**
 * A server's host and port.
 */
public class ServerAddress {
  public final String host;
  public final int port;

  /**
   * Both fields are final and are kept as given.
   */
  public ServerAddress(String host, int port) {
    this.host = host;
    this.port = port;
  }
}
