/*
 * Opens connections with different log settings, runs one SELECT and reads back the file to see
 * which lines each setting writes. BeforeAll creates a uniquely named schema with one table and
 * one row, and AfterAll drops it, so every test queries the same data. run is the shared path: it
 * opens the connection, queries, optionally fails a query, and closes the connection before
 * reading the file, so the file also holds the lines written on close.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The connection's log (Logfile, Verbosity, LogModules, MaxLogFileSize), against the HarperDB stand-in. */
class LogTest {
  /**
   * A random eight-character suffix keeps this schema apart from others on the same server.
   */
  static final String S = "lg" + UUID.randomUUID().toString().substring(0, 8);
  static final String SELECT = "SELECT name FROM " + S + ".dog";

  @TempDir
  Path dir;

  @BeforeAll
  static void createTable() throws SQLException {
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC)) {
      MetadataTest.post(c, "{\"operation\":\"create_schema\",\"schema\":\"" + S + "\"}");
      MetadataTest.post(c, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"dog\",\"hash_attribute\":\"id\"}");
      MetadataTest.post(c, "{\"operation\":\"insert\",\"schema\":\"" + S + "\",\"table\":\"dog\",\"records\":[{\"id\":1,\"name\":\"Penny\"}]}");
    }
  }

  @AfterAll
  static void dropSchema() throws SQLException {
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC)) {
      MetadataTest.post(c, "{\"operation\":\"drop_schema\",\"schema\":\"" + S + "\"}");
    }
  }

  /** Runs the SELECT (and, when asked, one on a missing table) on a connection with the settings; the lines of the file. */
  List<String> run(String file, String settings, boolean fail) throws SQLException, IOException {
    // The settings follow the Logfile path, and each test writes its own file in its own temporary
    // folder.
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";Logfile=" + dir.resolve(file) + settings)) {
      c.createStatement().executeQuery(SELECT).close();
      if (fail) {
        // Querying a missing table makes the server answer with an HTTP error, which produces the
        // error line that verbosity 1 must still contain.
        assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT name FROM " + S + ".nothing"));
      }
    }
    return Files.readAllLines(dir.resolve(file));
  }

  static boolean has(List<String> lines, String text) {
    return lines.stream().anyMatch(l -> l.contains(text));
  }

  @Test
  void verbosityChoosesTheLinesWritten() throws Exception {
    List<String> one = run("v1.log", ";Verbosity=1", true);
    List<String> two = run("v2.log", ";Verbosity=2", false);
    List<String> three = run("v3.log", ";Verbosity=3", false);
    for (List<String> lines : List.of(one, two, three)) {
      // Each line carries a tag made of a category and a six-character module name padded with
      // spaces, for example "[EXEC|Query ]".
      assertTrue(has(lines, "[INFO|Connec] Connection opened to 127.0.0.1."), lines.toString());
      assertTrue(has(lines, "[EXEC|Query ] Executing statement: " + SELECT), lines.toString());
    }
    assertTrue(has(one, "[EXEC|Error ] HTTP 4"), one.toString());
    assertFalse(has(one, "[HTTP|"), one.toString());
    // The port is read from HDB_PORT, with 9925 used when it is unset.
    assertTrue(has(two, "[HTTP|Reqst ] POST http://127.0.0.1:" + System.getenv().getOrDefault("HDB_PORT", "9925") + "/"), two.toString());
    assertTrue(has(two, "[HTTP|Respns] HTTP 200"), two.toString());
    // At verbosity 2 the request line and response status are logged but not the request body;
    // verbosity 3 adds the body.
    assertFalse(has(two, "\"operation\":\"sql\""), two.toString());
    assertTrue(has(three, "[HTTP|Reqst ] {\"operation\":\"sql\""), three.toString());
    // Each higher level writes strictly more lines than the one below it.
    assertTrue(one.size() < two.size() && two.size() < three.size());
  }

  @Test
  void logModulesFilterTheLines() throws Exception {
    List<String> lines = run("m.log", ";Verbosity=2;LogModules=EXEC", false);
    assertTrue(has(lines, "[EXEC|Query ]"), lines.toString());
    assertFalse(has(lines, "[HTTP|") || has(lines, "[INFO|"), lines.toString());
  }

  @Test
  void aFullFileIsRolledOverToANumberedFile() throws Exception {
    // With 1KB taken as 1024 bytes, earlier lines are rolled into r.log.1 and r.log carries on, so
    // the close line lands in r.log.
    run("r.log", ";Verbosity=3;MaxLogFileSize=1KB", false);
    assertTrue(Files.size(dir.resolve("r.log.1")) <= 1024);
    assertTrue(has(Files.readAllLines(dir.resolve("r.log")), "Connection closed."));
  }

  @Test
  void stdoutLogsToTheConsoleAndNoLogfileLogsNothing() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // System.out is swapped for a buffer and restored in finally, so later output reaches the
    // console again even if the connection fails.
    System.setOut(new PrintStream(console, true));
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";Logfile=STDOUT")) {
      c.createStatement().executeQuery(SELECT).close();
    } finally {
      System.setOut(out);
    }
    assertTrue(console.toString().contains("Executing statement: " + SELECT), console.toString());
    // STDOUT is treated as a keyword, not as a file name in the working directory.
    assertFalse(Files.exists(Path.of("STDOUT")));
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC)) {
      // With no Logfile given, the connection has no logger at all.
      assertEquals(null, c.unwrap(DriverConnection.class).getLogger());
    }
  }
}
