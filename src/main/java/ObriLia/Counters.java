package ObriLia;

/**
 * Packet counters kept in byte arrays.
 */
final class Counters {
  private Counters() {
  }

  /** Adds one to the big-endian 64-bit counter in the last eight bytes of the nonce. */
  static void increment(byte[] nonce) {
    // A byte that wraps to 0 carries into the byte before it; if all eight wrap, the counter is
    // zero again.
    for (int i = nonce.length - 1; i >= nonce.length - 8 && ++nonce[i] == 0; i--) {
    }
  }
}
