package ObriLia;

/**
 * Writes the paged reads of a query to the connection's log (module EXEC, at verbosity 2).
 */
final class QueryLogger {
  private QueryLogger() {
  }

  /**
   * The time is measured from pageStart, a System.currentTimeMillis value: a page started 1500 ms
   * earlier logs "1500 ms".
   */
  static void logPage(DriverConnection connection, String sql, int rowCount, long pageStart) {
    connection.log("Read a page of " + rowCount + " rows in " + (System.currentTimeMillis() - pageStart) + " ms: " + sql, 2, "EXEC", "Page  ");
  }

  /** Logs the end of the query: the rows it changed (0 for a query) and the rows read. */
  static void logQueryEnd(DriverConnection connection, String sql, int affected, long rowsRead, long startTime) {
    // The module and verbosity match logPage, so both appear together at the same log level.
    connection.log("Query ended after " + (System.currentTimeMillis() - startTime) + " ms, " + rowsRead + " rows read, " + affected
        + " changed: " + sql, 2, "EXEC", "Query ");
  }
}
