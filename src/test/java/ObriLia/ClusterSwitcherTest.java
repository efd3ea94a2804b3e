/*
 * Checks failover in ClusterSwitcher against real loopback sockets. The primary is a port whose
 * socket was just closed, so connecting to it is refused; the alternate is either a listening
 * socket or a second closed port. With SwitchMode failover the switcher must move to the alternate
 * and report the move. With none it must fail on the primary, and when all servers refuse, a
 * FailoverException saying "Cannot reach" is thrown.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ClusterSwitcherTest {
  /**
   * onChannelSwitched appends each move here as "old>current", so the test can check which moves
   * happened and in what order.
   */
  final List<String> switches = new ArrayList<String>();

  ClusterSwitcher switcher(int port, int alternate, String mode) throws Exception {
    ClusterSwitcher switcher = new ClusterSwitcher() {
      // A plain Endpoint is returned; its string form is host:port, as the expected switch list
      // shows.
      protected Endpoint createChannel(String host, int port) {
        return new Endpoint(host, port);
      }

      protected void onChannelSwitched(ClusterListener listener, Endpoint old, Endpoint current) {
        switches.add(old + ">" + current);
      }
    };
    switcher.setConfig(new DriverConnection("jdbc:harperdb:", Map.of("Server", "127.0.0.1", "Port", "" + port,
        "AlternateServers", "127.0.0.1:" + alternate, "SwitchMode", mode)));
    switcher.configure();
    return switcher;
  }

  @Test
  void aServerThatRefusesIsLeftForTheNextOneUnlessSwitchModeIsNone() throws Exception {
    int refusing;
    int alsoRefusing;
    // Port 0 lets the system pick free ports. Closing both sockets at the end of the try leaves
    // two ports that refuse connections.
    try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ServerSocket gone2 = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      refusing = gone.getLocalPort();
      alsoRefusing = gone2.getLocalPort();
    }
    // A listening socket completes the connect through its backlog even though accept is never
    // called.
    try (ServerSocket live = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      ClusterSwitcher failover = switcher(refusing, live.getLocalPort(), "failover");
      failover.openDefaultChannel();
      assertEquals(List.of("127.0.0.1:" + refusing + ">127.0.0.1:" + live.getLocalPort()), switches);
      assertTrue(failover.getCurrentChannel().isOpen());
      failover.closeChannels();
      assertFalse(failover.getCurrentChannel().isOpen());

      // With mode none only the refusing primary is tried, so the live alternate is never reached.
      assertThrows(FailoverException.class, () -> switcher(refusing, live.getLocalPort(), "none").openDefaultChannel());

      // When every server refuses, the failure of the last one tried is thrown.
      assertTrue(assertThrows(FailoverException.class, switcher(refusing, alsoRefusing, "failover")::openDefaultChannel)
          .getMessage().startsWith("Cannot reach"));
    }
  }
}
