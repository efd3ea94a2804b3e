package ObriLia;

/**
 * The pages of a result between the thread that reads them and the one that takes them, in order.
 */
public interface PageBuffer {
  /** Adds a page, waiting while the buffer is full; false when the buffer is closed. */
  boolean putPage(ResultPage page) throws InterruptedException;

  /** Tells that no more pages come. */
  void finish();

  /** True while pages wait in the buffer or more may come. */
  boolean hasPages();

  /**
   * The next page, waiting for it at most the timeout (milliseconds; 0 or less waits without
   * limit); null when no more pages come, the buffer is closed or the time is up.
   */
  ResultPage nextPage(int timeoutMillis) throws InterruptedException;

  /** Drops the pages and wakes the threads that wait. */
  void close();
}
