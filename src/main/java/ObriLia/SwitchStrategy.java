package ObriLia;

/**
 * Picks the channel a ClusterSwitcher moves to; failures that made it move are told first.
 */
public interface SwitchStrategy {
  /**
   * Gets every channel and the one in use, and returns the channel to move to.
   */
  TransportChannel select(TransportChannel[] channels, TransportChannel current);

  /** A strategy that does not weigh failures lets them pass. */
  default void recordFailure(Exception e) {
  }
}
