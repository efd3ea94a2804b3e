package ObriLia;

import java.util.ArrayDeque;

/**
 * A page buffer that holds at most a number of pages: the reader waits while it is full, the
 * taker while it is empty. A wait for a page that times out is logged on the connection.
 */
public class BlockingPageBuffer implements PageBuffer {
  private final ArrayDeque<ResultPage> pages = new ArrayDeque<ResultPage>();
  private final int maxPages;
  private final DriverConnection connection;
  private boolean finished;
  private boolean closed;

  public BlockingPageBuffer(int maxPages, DriverConnection connection) {
    this.maxPages = Math.max(1, maxPages);
    this.connection = connection;
  }

  @Override
  public synchronized boolean putPage(ResultPage page) throws InterruptedException {
    // Closing wakes a waiting producer, and the false result tells it to stop.
    while (pages.size() >= maxPages && !closed) {
      wait();
    }
    if (!closed) {
      pages.add(page);
      notifyAll();
    }
    return !closed;
  }

  @Override
  public synchronized void finish() {
    finished = true;
    notifyAll();
  }

  @Override
  public synchronized boolean hasPages() {
    // After close nothing is left. Otherwise pages remain until the queue is empty and finish has
    // been called.
    return !closed && (!pages.isEmpty() || !finished);
  }

  @Override
  public synchronized ResultPage nextPage(int timeoutMillis) throws InterruptedException {
    // The deadline is fixed once, so a wake-up without a page does not lengthen the wait.
    long end = System.currentTimeMillis() + timeoutMillis;
    while (pages.isEmpty() && !finished && !closed) {
      long left = end - System.currentTimeMillis();
      // A timeout of zero or less waits with no limit, since wait(0) has none.
      if (timeoutMillis > 0 && left <= 0) {
        connection.log("No page came within " + timeoutMillis + " ms.", 1, "EXEC", "Page  ");
        return null;
      }
      wait(timeoutMillis > 0 ? left : 0);
    }
    // notifyAll wakes a producer waiting for room.
    ResultPage page = closed ? null : pages.poll();
    notifyAll();
    return page;
  }

  @Override
  public synchronized void close() {
    closed = true;
    pages.clear();
    notifyAll();
  }
}
