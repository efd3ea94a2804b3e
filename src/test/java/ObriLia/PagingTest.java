/*
 * Before all tests, creates a schema with a random name and a 2,500-row table; after all tests,
 * drops it. The tests then check forward-only paging, scrolling, early close and subquery limits.
 * Page requests are counted by searching the connection log, written at Verbosity=3, for
 * LIMIT/OFFSET lines, and reader threads are counted by their name. open builds a QueryPageBuffer
 * directly on a driver connection's engine, so pages can be pulled without going through a
 * ResultSet.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Forward-only results read a page at a time; scrollable ones are held whole. Pages read by a
 * background runner through a bounded buffer; a subquery read only as far as the outer paging needs.
 */
class PagingTest {
  /**
   * Eight characters of a random UUID keep the schema name unique per run.
   */
  static final String S = "pg" + UUID.randomUUID().toString().substring(0, 8);
  /**
   * Shared by all tests; it is opened in createTable and closed in dropSchema.
   */
  static Connection connection;

  @BeforeAll
  static void createTable() throws SQLException {
    connection = DriverManager.getConnection(DriverConnectionTest.BASIC);
    MetadataTest.post(connection, "{\"operation\":\"create_schema\",\"schema\":\"" + S + "\"}");
    MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"n\",\"hash_attribute\":\"id\"}");
    StringBuilder records = new StringBuilder();
    for (int i = 0; i < 2500; i++) {
      // Record i has id i and v 2i, for example {"id":3,"v":6}, and a comma goes before every
      // record but the first.
      records.append(i > 0 ? "," : "").append("{\"id\":").append(i).append(",\"v\":").append(i * 2).append('}');
    }
    MetadataTest.post(connection, "{\"operation\":\"insert\",\"schema\":\"" + S + "\",\"table\":\"n\",\"records\":[" + records + "]}");
  }

  @AfterAll
  static void dropSchema() throws SQLException {
    // The finally block closes the shared connection even when dropping the schema fails.
    try {
      MetadataTest.post(connection, "{\"operation\":\"drop_schema\",\"schema\":\"" + S + "\"}");
    } finally {
      connection.close();
    }
  }

  @Test
  void forwardOnlyResultsReadEveryRowInOrderAPageAtATime() throws Exception {
    Path log = Files.createTempFile("paging", ".log");
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";Logfile=" + log + ";Verbosity=3");
        Statement s = c.createStatement()) {
      // A fetch size of 300 becomes the page size: 2,500 rows make eight full pages and a ninth of
      // 100, which is the 9 in the log check.
      s.setFetchSize(300);
      ResultSet rs = s.executeQuery("SELECT id, v FROM " + S + ".n ORDER BY id");
      int n = 0;
      while (rs.next()) {
        assertEquals(n, rs.getInt(1));
        assertEquals(n * 2, rs.getInt("v"));
        n++;
      }
      assertEquals(2500, n);
    }
    // Nine page requests reached the server: 2,500 rows at 300 a page.
    assertEquals(9, Files.readAllLines(log).stream().filter(l -> l.matches(".*LIMIT 300 OFFSET \\d+.*")).count());
  }

  @Test
  void closingEarlyStopsTheReadingAndScrollableResultsMoveBack() throws Exception {
    try (Statement s = connection.createStatement()) {
      s.setFetchSize(100);
      ResultSet rs = s.executeQuery("SELECT id FROM " + S + ".n ORDER BY id");
      for (int i = 0; i < 150; i++) {
        assertTrue(rs.next());
      }
      // After 150 calls to next, the cursor is on id 149, inside the second page of 100.
      assertEquals(149, rs.getInt(1));
      rs.close();
      assertTrue(rs.isClosed());
    }
    try (Statement s = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
      s.setFetchSize(100);
      ResultSet rs = s.executeQuery("SELECT id FROM " + S + ".n WHERE id < 3 ORDER BY id");
      // Scroll-insensitive results are held whole, so last, previous and first all work, and
      // previous from the first row returns false.
      assertTrue(rs.last());
      assertEquals(2, rs.getInt(1));
      assertTrue(rs.previous());
      assertEquals(1, rs.getInt(1));
      assertTrue(rs.first());
      assertEquals(0, rs.getInt(1));
      assertFalse(rs.previous());
    }
  }

  @Test
  void closingEarlyEndsThePageReaderThreads() throws Exception {
    long before = pageReaders();
    // PageBufferSize and ParallelLevel are connection properties that shape the page readers this
    // test counts.
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";PageBufferSize=2;ParallelLevel=4");
        Statement s = c.createStatement()) {
      s.setFetchSize(100);
      ResultSet rs = s.executeQuery("SELECT id FROM " + S + ".n ORDER BY id");
      assertTrue(rs.next());
      // The sleeps give the readers time to start and, after close, to exit; the check allows no
      // more page-reader threads than there were before the query.
      Thread.sleep(500);
      rs.close();
      Thread.sleep(300);
      assertTrue(pageReaders() <= before, "page-reader threads left: " + (pageReaders() - before));
    }
  }

  static long pageReaders() {
    // Counts live threads whose name is exactly "page-reader".
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("page-reader")).count();
  }

  static QueryPageBuffer open(DriverConnection c, String table, int fetchSize) throws Exception {
    QueryTree tree = QueryTree.parse("SELECT id FROM " + S + "." + table + " ORDER BY id");
    // A child of the connection's engine supplies the invoker that the buffer runs its reads
    // through.
    OperationInvoker caller = new OperationInvoker(c.getEngine().createChild(null, null, null, null));
    return new QueryPageBuffer(c.getProvider(), c, caller, new Hashtable<String, Object>(), new StatementRequest(tree), tree, null, fetchSize);
  }

  @Test
  void pagesComeInOrderThroughTheBoundedBuffer() throws Exception {
    Path log = Files.createTempFile("pages", ".log");
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";PageBufferMaxPages=2;Logfile=" + log + ";Verbosity=3")) {
      QueryPageBuffer pages = open(c.unwrap(DriverConnection.class), "n", 400);
      int n = 0;
      int count = 0;
      // advance moves to the next page and returns false at the end; 2,500 rows at 400 a page make
      // six full pages and one of 100, which is 7.
      while (pages.advance()) {
        count++;
        for (Item row : pages.getPage().getRows()) {
          assertEquals(String.valueOf(n++), row.getValue("id"));
        }
      }
      assertEquals(2500, n);
      assertEquals(7, count);
      assertNull(pages.getError());
      pages.close();
      // Each page read writes one "Read a page of" line, so 7 lines match the 7 pages.
      assertEquals(7, Files.readAllLines(log).stream().filter(l -> l.contains("Read a page of")).count());

      // One page taken, the buffer holds one more and the runner waits with a third: closing ends it.
      pages = open(c.unwrap(DriverConnection.class), "n", 10);
      // Emptying the log leaves only the LIMIT 10 reads of this buffer to count.
      Files.write(log, new byte[0]);
      assertTrue(pages.advance());
      Thread.sleep(500);
      pages.close();
      Thread.sleep(300);
      long reads = Files.readAllLines(log).stream().filter(l -> l.matches(".*LIMIT 10 OFFSET \\d+.*")).count();
      // Of the 250 pages of 10, at most 4 are requested before close stops the runner.
      assertTrue(reads <= 4, "pages read: " + reads);
      assertFalse(pages.advance());

      // A failed read ends the pages and its error is kept.
      pages = open(c.unwrap(DriverConnection.class), "missing", 10);
      // The table "missing" does not exist, so the first advance already returns false and
      // getError holds the failure.
      assertFalse(pages.advance());
      assertNotNull(pages.getError());
      pages.close();
    }
  }

  @Test
  void aSubqueryFetchesOnlyTheRowsTheOuterOffsetAndLimitTake() throws Exception {
    Path log = Files.createTempFile("paging", ".log");
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";Logfile=" + log + ";Verbosity=3");
        Statement s = c.createStatement()) {
      // OFFSET 4 LIMIT 3 needs only the first 4 + 3 = 7 rows of the ordered inner query, so the
      // subquery is sent with LIMIT 7.
      ResultSet rs = s.executeQuery("SELECT id FROM (SELECT id FROM " + S + ".n ORDER BY id) t LIMIT 3 OFFSET 4");
      for (int id = 4; id < 7; id++) {
        assertTrue(rs.next());
        assertEquals(id, rs.getInt(1));
      }
      assertFalse(rs.next());
      assertEquals(1, Files.readAllLines(log).stream().filter(l -> l.matches(".*ORDER BY .*id.* LIMIT 7.*")).count());
      // An outer WHERE picks other rows than the first ones: the subquery is read whole.
      rs = s.executeQuery("SELECT id FROM (SELECT id FROM " + S + ".n ORDER BY id) t WHERE id > 100 LIMIT 3 OFFSET 4");
      assertTrue(rs.next());
      // The first four ids above 100, which are 101 to 104, are skipped by OFFSET 4, leaving 105.
      assertEquals(105, rs.getInt(1));
      // Here the inner query's logged text ends at ORDER BY `id` with no LIMIT.
      assertEquals(1, Files.readAllLines(log).stream().filter(l -> l.endsWith("ORDER BY `id`\"}")).count());
    }
  }
}
