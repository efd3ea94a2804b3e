/*
 * Runs CACHE statements against a live server and checks what later connections read from the
 * cache, first into a SQLite file under a temporary folder and then into a MariaDB database.
 * createTable makes one schema and table with two rows before all tests, and dropSchema removes
 * them afterwards. Every test connects with DriverConnectionTest.BASIC plus its own cache
 * properties through query, which swaps the placeholder S.T for the real table name. The tests
 * share the table and change row 1's name through rename, so the tests that read names set the
 * name they start from.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CACHE statements, Offline and AutoCache, into a SQLite file (CacheLocation) and into MariaDB (CacheConnection). */
class CacheTest {
  /**
   * A random suffix gives each run its own schema and table name.
   */
  static final String S = "ca" + UUID.randomUUID().toString().substring(0, 8);
  static final String T = "t" + S;
  /**
   * Port, user and password come from MARIADB_PORT, MARIADB_USER and MARIADB_PASSWORD when those
   * are set.
   */
  static final String MARIADB = "jdbc:mariadb://127.0.0.1:" + System.getenv().getOrDefault("MARIADB_PORT", "3307") + "/cache?user="
      + System.getenv().getOrDefault("MARIADB_USER", "cache") + "&password=" + System.getenv().getOrDefault("MARIADB_PASSWORD", "cache");
  static Connection server;
  @TempDir
  static Path folder;

  @BeforeAll
  static void createTable() throws SQLException {
    server = DriverManager.getConnection(DriverConnectionTest.BASIC);
    MetadataTest.post(server, "{\"operation\":\"create_schema\",\"schema\":\"" + S + "\"}");
    MetadataTest.post(server, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"" + T + "\",\"hash_attribute\":\"id\"}");
    MetadataTest.post(server, "{\"operation\":\"insert\",\"schema\":\"" + S + "\",\"table\":\"" + T + "\",\"records\":["
        + "{\"id\":1,\"name\":\"Rex\",\"age\":3,\"doc\":\"{\\\"b\\\":[1,2,3]}\"},{\"id\":2,\"name\":\"Fido\",\"age\":5,\"doc\":\"{\\\"b\\\":[4]}\"}]}");
  }

  @AfterAll
  static void dropSchema() throws SQLException {
    try {
      // The finally closes the shared connection even when dropping the schema fails.
      MetadataTest.post(server, "{\"operation\":\"drop_schema\",\"schema\":\"" + S + "\"}");
    } finally {
      server.close();
    }
  }

  static List<String> query(String url, String sql) throws SQLException {
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";" + url); Statement s = c.createStatement()) {
      // Only the literal text S.T is replaced, so SQL that names the table another way passes
      // through unchanged.
      return StatementTest.rows(s.executeQuery(sql.replace("S.T", S + "." + T)));
    }
  }

  static void rename(String name) throws SQLException {
    try (Statement s = server.createStatement()) {
      s.executeUpdate("UPDATE " + S + "." + T + " SET name = '" + name + "' WHERE id = 1");
    }
  }

  /** CACHE copies the rows; Offline reads the copy until the next CACHE; a CACHE of a query keeps only its rows. */
  static void cacheThenReadOffline(String cache) throws SQLException {
    rename("Rex");
    // CACHE of the two-row table must answer with two rows.
    assertEquals(2, query(cache, "CACHE S.T").size());
    rename("Max");
    String offline = cache + ";Offline=true";
    // Offline still sees Rex after the rename to Max, because it reads the copy made before the
    // rename.
    assertEquals(List.of("Fido", "Rex"), query(offline, "SELECT name FROM S.T ORDER BY name"));
    query(cache, "CACHE S.T");
    assertEquals(List.of("Fido", "Max"), query(offline, "SELECT name FROM S.T ORDER BY name"));
    // WHERE age > 4 keeps only Fido (id 2, age 5); JSON_SUM over $.b of [4] gives 4 and EXPR('+',
    // age, 1) gives 6, hence the one expected row 2|Fido|4|6.
    query(cache, "CACHE old" + T + " SELECT id, name AS who, JSON_SUM(doc, '$.b') AS total, EXPR('+', age, 1) AS e FROM S.T WHERE age > 4");
    assertEquals(List.of("2|Fido|4|6"), query(offline, "SELECT * FROM old" + T));
  }

  @Test
  void cacheIntoSqliteFileThenReadOffline() throws SQLException {
    cacheThenReadOffline("CacheLocation=" + folder);
    assertTrue(Files.exists(folder.resolve("cache.db")));
  }

  @Test
  void cacheIntoMariaDbThenReadOffline() throws SQLException {
    cacheThenReadOffline("CacheConnection=" + MARIADB);
  }

  @Test
  void autoCacheReadsTheServerAgainOnlyAfterCacheTolerance() throws SQLException {
    String auto = "CacheLocation=" + folder + ";AutoCache=true";
    rename("Rex");
    // With CacheTolerance=0 the query must give the server's current name, Rex.
    assertEquals(List.of("Rex"), query(auto + ";CacheTolerance=0", "SELECT name FROM S.T WHERE id = 1"));
    rename("Max");
    // With the default tolerance the query must still give Rex after the server holds Max.
    assertEquals(List.of("Rex"), query(auto, "SELECT name FROM S.T WHERE id = 1"));
    assertEquals(List.of("Max"), query(auto + ";CacheTolerance=0", "SELECT name FROM S.T WHERE id = 1"));
  }

  @Test
  void cacheIsRefusedWithoutTheCachingCapability() throws SQLException {
    String denied = "CacheLocation=" + folder + ";ProviderPermissions=createschema";
    assertEquals("The provider does not allow the \"CACHE\" operation.",
        assertThrows(SQLException.class, () -> query(denied, "CACHE S.T")).getMessage());
    assertEquals("The provider does not allow the \"CACHE QUERY\" operation.",
        assertThrows(SQLException.class, () -> query(denied, "CACHE x SELECT * FROM S.T")).getMessage());
    // With ,128 added to the ProviderPermissions list, the same CACHE succeeds and answers with
    // the two rows.
    assertEquals(2, query(denied + ",128", "CACHE S.T").size());
  }

  @Test
  void cacheDialectsAreChosenByName() throws Exception {
    // Sqlite must drop the schema from the table and column names and quote them with backticks.
    assertEquals("SELECT `a` FROM `t` WHERE `t`.`b` = 'x' LIMIT 2", SqlDialect.forName("Sqlite").translate("SELECT a FROM s.t WHERE s.t.b = 'x' LIMIT 2"));
    // Oracle must write TRUE as 1 and LIMIT 2 OFFSET 1 as OFFSET 1 ROWS FETCH NEXT 2 ROWS ONLY.
    assertEquals("SELECT \"a\" FROM \"s\".\"t\" WHERE \"b\" = 1 OFFSET 1 ROWS FETCH NEXT 2 ROWS ONLY",
        SqlDialect.forName("Oracle").translate("SELECT a FROM s.t WHERE b = TRUE LIMIT 2 OFFSET 1"));
    // The int array gives key column positions: with id as the key, only v is updated on a
    // duplicate; with both columns as keys, the expected SQL updates id.
    assertEquals("INSERT INTO d SELECT * FROM s AS B ON DUPLICATE KEY UPDATE `v`=VALUES(`v`)",
        ((BaseDialect) SqlDialect.forName("SingleStore")).buildUpsertSql("d", "s", List.of("id", "v"), new int[] {0}));
    assertEquals("INSERT INTO d SELECT * FROM s AS B ON DUPLICATE KEY UPDATE `id`=VALUES(`id`)",
        ((BaseDialect) SqlDialect.forName("SingleStore")).buildUpsertSql("d", "s", List.of("id", "k"), new int[] {0, 1}));
    assertEquals("The SQL dialect Nosuch is not known.", assertThrows(ScriptException.class, () -> SqlDialect.forName("Nosuch")).getMessage());
  }

  @Test
  void queryOpMakesAMissingCacheTableFromTheServerColumnsThenReadsTheCache() throws Exception {
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";CacheLocation=" + Files.createDirectories(folder.resolve("op")))) {
      DriverConnection connection = (DriverConnection) c;
      // The query for op is put in the engine's query property, and it is set again below before
      // the third run.
      connection.getEngine().putProperty("query", QueryTree.parse("SELECT id FROM " + S + "." + T + " ORDER BY id"));
      AbstractQueryExecutor op = new AbstractQueryExecutor() {
        @Override
        protected void processResult(QueryResult result) throws Exception {
          fillRows(result);
        }
      };
      // Before any CACHE the cache table does not exist; the run must create it from the server's
      // columns and answer no rows.
      assertEquals(0, connection.run(op, new ResultItemData()).size());
      assertTrue(TableUtils.exists(connection.getCacheManager().connect(), new QueryMetadata(T)));
      c.createStatement().executeQuery("CACHE " + S + "." + T);
      assertEquals(List.of("1", "2"), connection.run(op, new ResultItemData()).stream().map(i -> ((ResultItemData) i).getValue("id")).toList());
      connection.getEngine().putProperty("query", QueryTree.parse("SELECT id, id FROM " + S + "." + T + " ORDER BY id"));
      // Selecting id twice must still give one id value per row, 1 and 2.
      assertEquals(List.of("1", "2"), connection.run(op, new ResultItemData()).stream().map(i -> ((ResultItemData) i).getValue("id")).toList());
    }
  }
}
