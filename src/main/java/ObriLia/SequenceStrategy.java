package ObriLia;

import java.util.Arrays;

/**
 * Moves to the channel after the current one, from the last back to the first.
 */
public class SequenceStrategy implements SwitchStrategy {
  public TransportChannel select(TransportChannel[] channels, TransportChannel current) {
    // A current that is not in the array gives index -1 + 1, which is the first channel.
    return channels[(Arrays.asList(channels).indexOf(current) + 1) % channels.length];
  }
}
