package ObriLia;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A slot of a page ring: its state (empty or full), the round of the ring it is in, and its page.
 */
class PageSlot {
  /**
   * Starts at 0. It is atomic so that threads can change it without a lock.
   */
  final AtomicInteger state = new AtomicInteger(0);
  int round;
  List<Item> rows;

  PageSlot(int round) {
    this.round = round;
  }
}
