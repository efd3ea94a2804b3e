package ObriLia;

/**
 * The log of the query parts the driver runs itself, written when enabled.
 */
public final class QueryLog {
  /**
   * Volatile so that a change made on one thread is seen by the next log call on any thread.
   */
  public static volatile boolean enabled;

  private QueryLog() {
  }

  public static void log(String message) {
    if (enabled) {
      System.err.println(message);
    }
  }

  /** Logs how a query part ended: its error, or the columns of its result. */
  public static void logResult(Exception error, QueryResult result) {
    if (enabled) {
      // With no error and no result, the line reports 0 columns.
      log(error != null ? "*** Failed: " + error.getMessage() : "*** Columns: " + (result == null ? 0 : result.getColumnCount()));
    }
  }
}
