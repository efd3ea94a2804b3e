package ObriLia;

import java.net.InetAddress;

/**
 * Identifies the machine the driver runs on.
 */
class NodeInfo {
  private NodeInfo() {
  }

  public static String getNodeId() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      // When the host name cannot be found, the user name is used, else an empty string.
      return PlatformUtils.getProperty("user.name", "");
    }
  }
}
