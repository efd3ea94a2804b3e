package ObriLia;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A server of a cluster as a TransportChannel reaches it: a TCP connection to its host and port.
 */
public class Endpoint {
  private final String host;
  private final int port;
  private Socket socket;

  public Endpoint(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /** Connects, waiting at most 5 seconds. */
  public void open() throws IOException {
    Socket s = new Socket();
    // The timeout is in milliseconds. A failed connect throws and leaves any earlier socket in
    // place.
    s.connect(new InetSocketAddress(host, port), 5000);
    // The socket is assigned only after the connect succeeds.
    socket = s;
  }

  public void close() throws IOException {
    if (socket != null) {
      socket.close();
      // Clearing the socket makes a second close do nothing.
      socket = null;
    }
  }

  @Override
  public String toString() {
    return host + ":" + port;
  }
}
