/*
 * Runs SELECTs and writes through Statement and PreparedStatement against a HarperDB server
 * reached via DriverConnectionTest.BASIC. One connection and a randomly named schema with tables
 * dog and cat are set up once for all tests and the schema dropped after them, so tests share
 * data. The query helper replaces the "S." prefix with that schema's name, and rows flattens a
 * result set into pipe-joined strings for comparison. Writes to dog are undone within their test,
 * while other tests create their own tables t, u and w.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SELECT and writes through Statement and PreparedStatement, against the HarperDB stand-in. */
class StatementTest {
  /**
   * Eight characters of a random UUID give each run its own schema name, so runs do not meet each
   * other's data.
   */
  static final String S = "st" + UUID.randomUUID().toString().substring(0, 8);
  /**
   * Shared by all tests, and closed in dropSchema.
   */
  static Connection connection;

  @BeforeAll
  static void createTable() throws SQLException {
    connection = DriverManager.getConnection(DriverConnectionTest.BASIC);
    // Schema and tables are made through HarperDB operation documents; hash_attribute names id as
    // each table's key.
    MetadataTest.post(connection, "{\"operation\":\"create_schema\",\"schema\":\"" + S + "\"}");
    MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"dog\",\"hash_attribute\":\"id\"}");
    MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"cat\",\"hash_attribute\":\"id\"}");
    // Only Penny has the nested owner, and Penny and Rex share age 5, which the grouping and
    // ordering tests rely on.
    MetadataTest.post(connection, "{\"operation\":\"insert\",\"schema\":\"" + S + "\",\"table\":\"dog\",\"records\":["
        + "{\"id\":1,\"name\":\"Penny\",\"age\":5,\"owner\":{\"city\":\"Denver\"}},{\"id\":2,\"name\":\"Kato\",\"age\":3},"
        + "{\"id\":3,\"name\":\"Rex\",\"age\":5},{\"id\":4,\"name\":\"O'Neil\",\"age\":1}]}");
  }

  @AfterAll
  static void dropSchema() throws SQLException {
    try {
      // Dropping the schema removes every table the tests added; the finally block still closes
      // the connection if the drop fails.
      MetadataTest.post(connection, "{\"operation\":\"drop_schema\",\"schema\":\"" + S + "\"}");
    } finally {
      connection.close();
    }
  }

  static List<String> query(String sql) throws SQLException {
    try (Statement s = connection.createStatement()) {
      // Only the literal text "S." is replaced, so statements must write S.dog for the helper to
      // target the test schema.
      return rows(s.executeQuery(sql.replace("S.", S + ".")));
    }
  }

  static List<String> rows(ResultSet rs) throws SQLException {
    List<String> rows = new ArrayList<>();
    int n = rs.getMetaData().getColumnCount();
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= n; i++) {
        // Columns are numbered from 1; a null from getString is appended as the text null.
        row.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  @Test
  void selectAllGivesTheTablesColumnsTyped() throws SQLException {
    try (Statement s = connection.createStatement(); ResultSet rs = s.executeQuery("SELECT * FROM " + S + ".dog WHERE id = 1")) {
      assertTrue(rs.next());
      // findColumn turns the label into the index getColumnType needs.
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(rs.findColumn("age")));
      assertEquals(5, rs.getInt("age"));
      assertEquals("Penny", rs.getString("name"));
      // __createdtime__ is a column the server adds to each record, and it must read as a real
      // timestamp.
      assertTrue(rs.getTimestamp("__createdtime__").getTime() > 0);
    }
  }

  @Test
  void whereOrderLimitAggregatesAndJsonPathRunOnTheServer() throws SQLException {
    // Penny and Rex are over 4 and contain e, and no row has id 9.
    assertEquals(List.of("Penny", "Rex"), query("SELECT name FROM S.dog WHERE (age > 4 AND name LIKE '%e%') OR id IN (9) ORDER BY name"));
    // Both are 5, so name DESC puts Rex before Penny.
    assertEquals(List.of("Rex", "Penny"), query("SELECT name FROM S.dog ORDER BY age DESC, name DESC LIMIT 2"));
    // The order is Penny, Rex, Kato, O'Neil; skipping two leaves Kato.
    assertEquals(List.of("Kato"), query("SELECT name FROM S.dog ORDER BY age DESC, name LIMIT 1 OFFSET 2"));
    // Ages 1, 3 and 5 occur once, once and twice.
    assertEquals(List.of("1|1", "3|1", "5|2"), query("SELECT age, COUNT(*) AS n FROM S.dog GROUP BY age ORDER BY age"));
    // 5 + 3 + 5 + 1 = 14 over 4 rows gives 3.5.
    assertEquals(List.of("4|14|3.5"), query("SELECT COUNT(*), SUM(age), AVG(age) FROM S.dog"));
    assertEquals(List.of("Denver"), query("SELECT JSON_EXTRACT(owner, '$.city') AS city FROM S.dog WHERE id = 1"));
    // The self-join on id pairs each row with itself, so both aliases read Penny.
    assertEquals(List.of("Penny|Penny|5"), query("SELECT d.name, e.name, e.age FROM S.dog d INNER JOIN S.dog e ON d.id = e.id WHERE d.id = 1"));
  }

  @Test
  void preparedParametersAreBoundAsValues() throws SQLException {
    try (PreparedStatement p = connection.prepareStatement("SELECT name FROM " + S + ".dog WHERE name = ? OR age > ? ORDER BY id")) {
      p.setString(1, "O'Neil");
      p.setInt(2, 4);
      // The name matches id 4 and age > 4 matches ids 1 and 3, ordered by id.
      assertEquals(List.of("Penny", "Rex", "O'Neil"), rows(p.executeQuery()));
      p.setString(1, "x' OR '1'='1");
      p.setInt(2, 100);
      // The quoted text is compared as one whole value and matches no name, and no age is over
      // 100.
      assertEquals(List.of(), rows(p.executeQuery()));
    }
  }

  @Test
  void syntaxErrorsAndUnknownTablesAreReported() {
    // A parser error arrives as SQLSyntaxErrorException and keeps the parser's position.
    SQLException syntax = assertThrows(SQLSyntaxErrorException.class, () -> query("SELECT * FORM S.dog"));
    assertTrue(syntax.getMessage().contains("\"FORM\" at position 9"), syntax.getMessage());
    SQLException unknown = assertThrows(SQLException.class, () -> query("SELECT * FROM S.nope"));
    // The message names the missing table with its schema.
    assertTrue(unknown.getMessage().contains("Table '" + S + ".nope' does not exist"), unknown.getMessage());
  }

  @Test
  void writesCountRowsReturnKeysAndRefuseAnExistingId() throws SQLException {
    try (Statement s = connection.createStatement()) {
      // Both rows count, so executeUpdate returns 2.
      assertEquals(2, s.executeUpdate("INSERT INTO " + S + ".dog (id, name, age) VALUES (10, 'Ten', 2), (11, 'Eleven', 2)"));
      assertEquals(List.of("10"), rows(s.getGeneratedKeys()));
      SQLException exists = assertThrows(SQLException.class,
          () -> s.executeUpdate("INSERT INTO " + S + ".dog (id, name) VALUES (10, 'Again')"));
      assertTrue(exists.getMessage().contains("already exists"), exists.getMessage());
      // age + 1 is evaluated on the stored value, taking 2 to 3.
      assertEquals(1, s.executeUpdate("UPDATE " + S + ".dog SET age = age + 1 WHERE id = 10"));
      assertEquals(List.of("Ten|3"), query("SELECT name, age FROM S.dog WHERE id = 10"));
      // UPSERT on an existing id replaces the row and counts 1.
      assertEquals(1, s.executeUpdate("UPSERT INTO " + S + ".dog (id, name) VALUES (10, 'Up')"));
      assertEquals(List.of("Up"), query("SELECT name FROM S.dog WHERE id = 10"));
      // Removing 10 and 11 returns dog to its four rows for the other tests.
      assertEquals(2, s.executeUpdate("DELETE FROM " + S + ".dog WHERE id >= 10"));
      assertEquals(List.of(), query("SELECT name FROM S.dog WHERE id >= 10"));
    }
  }

  @Test
  void batchesAndInsertSelectGoAsBulkRequestsIntoANewTable() throws SQLException {
    try (PreparedStatement p = connection.prepareStatement("INSERT INTO " + S + ".cat (id, name, age) VALUES (?, ?, ?)")) {
      for (int id = 20; id < 23; id++) {
        p.setInt(1, id);
        p.setString(2, "b" + id);
        p.setInt(3, 9);
        p.addBatch();
      }
      // Each batched insert reports one row.
      assertEquals(List.of(1, 1, 1), java.util.Arrays.stream(p.executeBatch()).boxed().toList());
      // The keys come back in the order the batch was added.
      assertEquals(List.of("20", "21", "22"), rows(p.getGeneratedKeys()));
      // The new table has no rows to scan for types: the ids keep the type they were set with.
      assertEquals(List.of("b21"), query("SELECT name FROM S.cat WHERE id = 21"));
    }
    try (PreparedStatement p = connection.prepareStatement("UPDATE " + S + ".cat SET name = ? WHERE id = ?")) {
      p.setString(1, "u20");
      p.setInt(2, 20);
      p.addBatch();
      // The single-entry batch renames row 20 to u20.
      p.executeBatch();
    }
    try (Statement s = connection.createStatement()) {
      // The row limit is the result sets'; the rows an INSERT ... SELECT reads are all written.
      s.setMaxRows(1);
      // Rows 20 and 21 are copied as 120 and 121, counting 2 despite the max rows of 1.
      assertEquals(2, s.executeUpdate("INSERT INTO " + S + ".cat (id, name, age) SELECT id + 100 AS id, name, age FROM " + S + ".cat WHERE id IN (20, 21)"));
    }
    try (PreparedStatement p = connection.prepareStatement("DELETE FROM " + S + ".cat WHERE id = ?")) {
      // Deleting 21, 22 and both copies leaves row 20 as the only one with age 9.
      for (int id : new int[] {21, 22, 120, 121}) {
        p.setInt(1, id);
        p.addBatch();
      }
      p.executeBatch();
    }
    assertEquals(List.of("u20"), query("SELECT name FROM S.cat WHERE age = 9"));
  }

  @Test
  void stringsKeepTheirTextAndComputedColumnsTheirValues() throws SQLException {
    MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"t\",\"hash_attribute\":\"id\"}");
    MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"u\",\"hash_attribute\":\"id\"}");
    try (PreparedStatement p = connection.prepareStatement("INSERT INTO " + S + ".t (id, zip, path, n) VALUES (?, ?, ?, ?)")) {
      p.setInt(1, 1);
      // Leading zeros, a backslash and a quote test that strings are stored as text, not as
      // numbers or escapes.
      p.setString(2, "00501");
      p.setString(3, "C:\\temp");
      p.setInt(4, 1);
      p.executeUpdate();
      p.setInt(1, 2);
      p.setString(2, "007");
      p.setString(3, "n'2");
      p.setInt(4, 2);
      p.executeUpdate();
    }
    assertEquals(List.of("1|00501|C:\\temp", "2|007|n'2"), query("SELECT id, zip, path FROM S.t ORDER BY id"));
    assertEquals(List.of("2"), query("SELECT id FROM S.t WHERE zip = '007'"));
    // EXPR('+', n, 1) is computed on the server as n + 1.
    assertEquals(List.of("1|2", "2|3"), query("SELECT id, EXPR('+', n, 1) AS e FROM S.t ORDER BY id"));
    // id + 10 is computed, while zip keeps its leading zeros.
    assertEquals(List.of("11|00501", "12|007"), query("SELECT id + 10, zip FROM S.t ORDER BY id"));
    try (Statement s = connection.createStatement()) {
      // The computed id and n values are written into u by the INSERT ... SELECT.
      assertEquals(2, s.executeUpdate("INSERT INTO " + S + ".u (id, v) SELECT id + 10, n FROM " + S + ".t"));
    }
    assertEquals(List.of("11|1", "12|2"), query("SELECT id, v FROM S.u ORDER BY id"));
  }

  @Test
  void rowScanChecksEveryValueOfARowAndTakesTheTextNullAsNull() throws SQLException {
    MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"w\",\"hash_attribute\":\"id\"}");
    try (Statement s = connection.createStatement()) {
      // This first row gives w text, number and date-like values to check later rows against.
      s.executeUpdate("INSERT INTO " + S + ".w (id, name, age, born) VALUES (30, 'c30', 4, '2020-01-02')");
      SQLException wrong = assertThrows(SQLException.class,
          () -> s.executeUpdate("INSERT INTO " + S + ".w (id, name, age) VALUES (31, NULL, 'abc')"));
      assertTrue(wrong.getMessage().contains("not of the expected type"), wrong.getMessage());
    }
    try (PreparedStatement p = connection.prepareStatement("INSERT INTO " + S + ".w (id, age, born) VALUES (?, ?, ?)")) {
      p.setInt(1, 32);
      // The text NULL bound as a string is stored as null for both age and born.
      p.setString(2, "NULL");
      p.setString(3, "NULL");
      p.addBatch();
      p.executeBatch();
    }
    // rows writes each null as the text null.
    assertEquals(List.of("null|null"), query("SELECT age, born FROM S.w WHERE id = 32"));
  }
}
