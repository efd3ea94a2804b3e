package ObriLia;

import java.io.IOException;

/**
 * One server of a ClusterSwitcher's cluster: its endpoint, whether it is open, and how long its
 * last open took (0 before the first, the most when it failed), which BestResponseStrategy weighs.
 */
public class TransportChannel {
  private final Endpoint endpoint;
  private boolean open;
  private boolean active;
  private long responseNanos;

  public TransportChannel(Endpoint endpoint) {
    this.endpoint = endpoint;
  }

  public Endpoint getEndpoint() {
    return endpoint;
  }

  public boolean isOpen() {
    return open;
  }

  public boolean needsOpen() {
    return !open;
  }

  long getResponseNanos() {
    return responseNanos;
  }

  /** Opens the endpoint; a server that cannot be reached is a FailoverException, so the switcher moves on. */
  public void open() throws FailoverException {
    long start = System.nanoTime();
    try {
      endpoint.open();
    } catch (IOException e) {
      // A failed open records the longest time, so a strategy that weighs times puts this channel
      // last.
      responseNanos = Long.MAX_VALUE;
      throw new FailoverException("Cannot reach " + endpoint + ": " + PlatformUtils.getMessage(e), e);
    }
    // Measured only on success; after a failure, open stays as it was.
    responseNanos = System.nanoTime() - start;
    open = true;
  }

  /** Marks the channel as the one in use. */
  public void activate() {
    active = true;
  }

  public void close() throws IOException {
    // The flags are cleared before endpoint.close, so a channel whose close throws still reads as
    // not open.
    open = false;
    active = false;
    endpoint.close();
  }

  /** Closes the channel for good, as the switcher does when the cluster is left. */
  public void shutdown() throws IOException {
    // Does exactly what close does.
    close();
  }
}
