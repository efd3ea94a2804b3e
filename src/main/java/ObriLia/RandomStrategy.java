package ObriLia;

import java.util.Arrays;
import java.util.Random;

/**
 * Moves to a channel other than the current one, picked at random.
 */
public class RandomStrategy implements SwitchStrategy {
  private final Random random = new Random();

  public TransportChannel select(TransportChannel[] channels, TransportChannel current) {
    if (channels.length < 2) {
      return channels[0];
    }
    // Picks among length - 1 slots and steps over the current one's index: with 3 channels and
    // current at 1, picks 0 and 1 give channels 0 and 2.
    int pick = random.nextInt(channels.length - 1);
    return channels[pick < Arrays.asList(channels).indexOf(current) ? pick : pick + 1];
  }
}
