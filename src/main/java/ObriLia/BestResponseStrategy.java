package ObriLia;

/**
 * Moves to the other channel whose last open was fastest: one not opened yet comes first, one that
 * failed last.
 */
public class BestResponseStrategy implements SwitchStrategy {
  public TransportChannel select(TransportChannel[] channels, TransportChannel current) {
    TransportChannel best = current;
    for (TransportChannel c : channels) {
      // The first other channel is taken outright; later ones only when strictly faster, so a tie
      // keeps the earlier one. With no other channel, current is returned.
      if (c != current && (best == current || c.getResponseNanos() < best.getResponseNanos())) {
        best = c;
      }
    }
    return best;
  }
}
