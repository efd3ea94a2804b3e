package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Forward-only results read a page at a time; scrollable ones are held whole. A subquery is read
 * only as far as the outer paging needs.
 */
class PagingTest {
  static final String S = "pg" + UUID.randomUUID().toString().substring(0, 8);
  static Connection connection;

  @BeforeAll
  static void createTable() throws SQLException {
    connection = DriverManager.getConnection(DriverConnectionTest.BASIC);
    MetadataTest.post(connection, "{\"operation\":\"create_schema\",\"schema\":\"" + S + "\"}");
    MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"n\",\"hash_attribute\":\"id\"}");
    StringBuilder records = new StringBuilder();
    for (int i = 0; i < 2500; i++) {
      records.append(i > 0 ? "," : "").append("{\"id\":").append(i).append(",\"v\":").append(i * 2).append('}');
    }
    MetadataTest.post(connection, "{\"operation\":\"insert\",\"schema\":\"" + S + "\",\"table\":\"n\",\"records\":[" + records + "]}");
  }

  @AfterAll
  static void dropSchema() throws SQLException {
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
      assertEquals(149, rs.getInt(1));
      rs.close();
      assertTrue(rs.isClosed());
    }
    try (Statement s = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
      s.setFetchSize(100);
      ResultSet rs = s.executeQuery("SELECT id FROM " + S + ".n WHERE id < 3 ORDER BY id");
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
  void aSubqueryFetchesOnlyTheRowsTheOuterOffsetAndLimitTake() throws Exception {
    Path log = Files.createTempFile("paging", ".log");
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";Logfile=" + log + ";Verbosity=3");
        Statement s = c.createStatement()) {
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
      assertEquals(105, rs.getInt(1));
      assertEquals(1, Files.readAllLines(log).stream().filter(l -> l.endsWith("ORDER BY `id`\"}")).count());
    }
  }
}
