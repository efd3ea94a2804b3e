package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the AlternateServers setting: servers separated by commas, each host or host:port; a server
 * without its own port takes the main one.
 */
public class AlternateServerParser {
  private final String text;
  private final int defaultPort;
  private final List<ServerAddress> servers = new ArrayList<ServerAddress>();

  public AlternateServerParser(String text, int defaultPort) {
    this.text = text;
    this.defaultPort = defaultPort;
  }

  /**
   * Each call adds to the servers that earlier calls found.
   */
  public void parse() {
    for (String entry : PlatformUtils.split(text, ",")) {
      String server = entry.trim();
      // The port follows the last colon, so the host part keeps any earlier colons.
      int colon = server.lastIndexOf(':');
      // Empty entries, as from a trailing comma, are skipped.
      if (!server.isEmpty()) {
        servers.add(colon < 0 ? new ServerAddress(server, defaultPort)
            : new ServerAddress(server.substring(0, colon), PlatformUtils.toInt(server.substring(colon + 1), defaultPort)));
      }
    }
  }

  public ServerAddress[] getServers() {
    return servers.toArray(new ServerAddress[0]);
  }
}
