/*
 * Runs queries through the driver that the server cannot answer by itself: UNION, subqueries,
 * DISTINCT over derived tables, NOT with SQL's three-valued logic, and functions the driver
 * computes row by row. The server only receives plain SQL for the base rows, and the driver
 * combines and computes the rest. All tests share one schema, created with its tables and rows
 * once before any test and dropped after the last. Each result row is compared as its columns
 * joined by "|".
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query steps and functions the driver runs itself on rows it read with plain HarperDB SQL (the
 * stand-in refuses UNION and subqueries, and knows none of the driver's local functions).
 */
class LocalQueryTest {
  /**
   * A random suffix gives every run its own schema, so runs sharing one server do not collide.
   */
  static final String S = "lq" + UUID.randomUUID().toString().substring(0, 8);
  static Connection connection;

  @BeforeAll
  static void createTables() throws SQLException {
    connection = DriverManager.getConnection(DriverConnectionTest.BASIC);
    MetadataTest.post(connection, "{\"operation\":\"create_schema\",\"schema\":\"" + S + "\"}");
    for (String t : new String[] {"a", "b"}) {
      MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"" + t + "\",\"hash_attribute\":\"id\"}");
    }
    // Rex's NULL age is what several tests below rely on: MIN, MAX and STDDEV skip it, and it
    // makes comparisons unknown.
    MetadataTest.post(connection, "{\"operation\":\"insert\",\"schema\":\"" + S + "\",\"table\":\"a\",\"records\":["
        + "{\"id\":1,\"name\":\"Penny\",\"age\":5,\"city\":\"Denver\"},{\"id\":2,\"name\":\"Kato\",\"age\":3,\"city\":\"Boulder\"},"
        + "{\"id\":3,\"name\":\"x\",\"age\":2,\"city\":\"Denver\"},{\"id\":4,\"name\":\"Rex\",\"age\":null,\"city\":\"Lyons\"}]}");
    MetadataTest.post(connection, "{\"operation\":\"insert\",\"schema\":\"" + S + "\",\"table\":\"b\",\"records\":["
        + "{\"id\":10,\"owner_id\":1,\"name\":\"Tom\",\"age\":9},{\"id\":11,\"owner_id\":2,\"name\":\"Kato\",\"age\":4}]}");
  }

  @AfterAll
  static void dropSchema() throws SQLException {
    try {
      MetadataTest.post(connection, "{\"operation\":\"drop_schema\",\"schema\":\"" + S + "\"}");
    } finally {
      connection.close();
    }
  }

  /**
   * Queries are written with the placeholder "S." and the schema name is substituted here, so
   * every test reads this run's tables.
   */
  static List<String> query(String sql) throws SQLException {
    try (Statement s = connection.createStatement()) {
      return StatementTest.rows(s.executeQuery(sql.replace("S.", S + ".")));
    }
  }

  @Test
  void unionMergesTheSidesRowsThenOrdersAndLimitsTheWhole() throws SQLException {
    // Plain UNION drops the second Kato and orders by code point, so "x" sorts after "Tom". UNION
    // ALL keeps both Katos, and LIMIT 3 applies to the merged rows.
    assertEquals(List.of("Kato", "Penny", "Rex", "Tom", "x"), query("SELECT name FROM S.a UNION SELECT name FROM S.b ORDER BY name"));
    assertEquals(List.of("Kato", "Kato", "Penny"), query("SELECT name FROM S.a UNION ALL SELECT name FROM S.b ORDER BY name LIMIT 3"));
    // A parenthesized last query keeps its own ORDER BY and LIMIT.
    assertEquals(List.of("Penny", "Kato"), query("SELECT name FROM S.a WHERE id = 1 UNION ALL (SELECT name FROM S.b ORDER BY name LIMIT 1)"));
    // Distinct rows whose hash codes are the same both stay.
    MetadataTest.post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + S + "\",\"table\":\"c\",\"hash_attribute\":\"id\"}");
    // The two names are chosen so that their rows share a hash code. Duplicates must be decided by
    // equality, not by hash.
    MetadataTest.post(connection, "{\"operation\":\"insert\",\"schema\":\"" + S + "\",\"table\":\"c\",\"records\":[{\"id\":1,\"name\":\"a@\"},{\"id\":2,\"name\":\"b!\"}]}");
    assertEquals(List.of("a@", "b!"), query("SELECT name FROM S.c WHERE id = 1 UNION SELECT name FROM S.c WHERE id = 2 ORDER BY name"));
    // Only Penny (5) and Tom (9) are older than 4. ORDER BY sorts the merged rows numerically by
    // age.
    assertEquals(List.of("Tom|9", "Penny|5"), query("SELECT name, age FROM S.a WHERE age > 4 UNION SELECT name, age FROM S.b WHERE age > 4 ORDER BY age DESC"));
    SQLException e = assertThrows(SQLException.class, () -> query("SELECT name, age FROM S.a UNION SELECT name FROM S.b"));
    assertEquals("Queries combined using a UNION must have an equal number of items in their target lists. Top query items: 2. Bottom query items: 1", e.getMessage());
    assertEquals("EXCEPT is not supported.", assertThrows(SQLException.class, () -> query("SELECT name FROM S.a EXCEPT SELECT name FROM S.b")).getMessage());
  }

  @Test
  void subqueriesRunFirstAndTheirValuesTakeTheirPlace() throws SQLException {
    // The subquery gives owner ids 1 and 2, which become a value list for IN.
    assertEquals(List.of("Kato", "Penny"), query("SELECT name FROM S.a WHERE id IN (SELECT owner_id FROM S.b) ORDER BY name"));
    assertEquals(List.of("Rex", "x"), query("SELECT name FROM S.a WHERE id NOT IN (SELECT owner_id FROM S.b) ORDER BY name"));
    // An empty subquery leaves IN with no values, and no row matches.
    assertEquals(List.of(), query("SELECT name FROM S.a WHERE id IN (SELECT owner_id FROM S.b WHERE age > 99)"));
    // The scalar subquery gives b's MAX(age) of 9 for every row. Rex's NULL age fails age >= 3.
    assertEquals(List.of("Kato|9", "Penny|9"), query("SELECT name, (SELECT MAX(age) FROM S.b) AS m FROM S.a WHERE age >= 3 ORDER BY name"));
    // AVG over 9 and 4 is 6.5, so only Tom passes.
    assertEquals(List.of("Tom"), query("SELECT name FROM S.b WHERE age > (SELECT AVG(age) FROM S.b)"));
    assertEquals("The subquery of IN must give one column, not 2.",
        assertThrows(SQLException.class, () -> query("SELECT name FROM S.a WHERE id IN (SELECT owner_id, age FROM S.b)")).getMessage());
    // The message quotes the subquery as the driver rewrote it, with quoted identifiers and the
    // real schema name.
    assertEquals("The scalar subquery (SELECT \"age\" FROM \"" + S + "\".\"b\") gives more than one row.",
        assertThrows(SQLException.class, () -> query("SELECT (SELECT age FROM S.b) FROM S.a")).getMessage());
  }

  @Test
  void minMaxAndDistinct() throws SQLException {
    // Over 5, 3, 2 and NULL, the NULL is skipped, giving 2 and 5.
    assertEquals(List.of("2|5"), query("SELECT MIN(age), MAX(age) FROM S.a"));
    assertEquals(List.of("Boulder", "Denver", "Lyons"), query("SELECT DISTINCT city FROM S.a ORDER BY city"));
    // On the rows of a subquery the driver drops the duplicates and counts distinct values itself.
    assertEquals(List.of("Boulder", "Denver", "Lyons"), query("SELECT DISTINCT city FROM (SELECT city, age FROM S.a) t ORDER BY city"));
    // Denver, Boulder and Lyons give 3 distinct cities.
    assertEquals(List.of("3|2"), query("SELECT COUNT(DISTINCT city), MIN(age) FROM (SELECT * FROM S.a) t"));
    assertEquals("Unable to combine a DISTINCT query with a GROUP BY.",
        assertThrows(SQLException.class, () -> query("SELECT DISTINCT city FROM S.a GROUP BY city")).getMessage());
  }

  @Test
  void notOverAConditionKeepsSqlsUnknownRows() throws SQLException {
    // The driver evaluates the WHERE on the subquery's rows: Rex's NULL age makes NOT (...) unknown.
    assertEquals(List.of("Kato"), query("SELECT name FROM (SELECT name, age FROM S.a) t WHERE NOT (age > 3 OR name = 'x') ORDER BY name"));
    // Denver has 2 rows and heads the list. Boulder and Lyons tie at 1, and the result requires
    // Boulder to take the second place.
    assertEquals(List.of("Denver|2", "Boulder|1"), query("SELECT city, COUNT(*) AS n FROM (SELECT * FROM S.a) t GROUP BY city ORDER BY n DESC LIMIT 2"));
  }

  @Test
  void localFunctionsAndRulesComputeOnEachRow() throws SQLException {
    // For Penny (id 1, age 5): SQUARE gives 25.0 as a double, and INSERT replaces 2 characters
    // from position 1 ("Pe") with "Zz". TRUNCATE cuts 2.567 to 2.5 without rounding, and
    // XML_EXTRACT joins both matched b values with a comma.
    assertEquals(List.of("0.5235987755982989|25.0|a|1|2.5|Zznny|2024|2024|1,2"),
        query("SELECT ASIN(0.5), SQUARE(age), TRIM('  a  '), TOSTRING(id), TRUNCATE(2.567, 1), INSERT(name, 1, 2, 'Zz'),"
            + " EXTRACT(YEAR FROM '2024-03-05'), YEAR('2024-03-05'), XML_EXTRACT('<a><b>1</b><b>2</b></a>', '/a/b') FROM S.a WHERE id = 1"));
    // The current time varies, so only its HH:MM:SS shape is checked.
    assertTrue(query("SELECT CURTIME() FROM S.a WHERE id = 1").get(0).matches("\\d{2}:\\d{2}:\\d{2}"));
  }

  @Test
  void registeredLocalFunctionsTakeTheirArgumentsAndFilterRows() throws SQLException {
    // DATE_ADD and DATE_SUB move 2 days and return timestamps. DAYOFWEEK counts Sunday as 1, so
    // Tuesday 2024-03-05 gives 3. INSTR finds "n" in "Penny" at 1-based position 3.
    assertEquals(List.of("2024-03-07 00:00:00.0|2024-03-03 00:00:00.0|2|3|3"),
        query("SELECT DATE_ADD('2024-03-05', 2), DATE_SUB('2024-03-05', 2), DATE_DIFF('2024-03-07', '2024-03-05', 'day'), DAYOFWEEK('2024-03-05'),"
            + " INSTR(name, 'n') FROM S.a WHERE id = 1"));
    assertEquals(List.of("9|30"), query("SELECT HOUR('9:30'), MINUTE('9:30') FROM S.a WHERE id = 1"));
    // SQUARE(age) > 3 keeps Penny (25) and x (4) among the Denver rows.
    assertEquals(List.of("Penny", "x"), query("SELECT name FROM S.a WHERE SQUARE(age) > 3 AND city = 'Denver' ORDER BY name"));
    // SQUARE declares a double: its values sort as numbers.
    assertEquals(List.of("Penny", "Kato", "x"), query("SELECT name FROM S.a WHERE age > 0 ORDER BY SQUARE(age) DESC"));
    // Sample deviation of 5, 3 and 2: the squared deviations from 10/3 sum to about 4.667. Divided
    // by 2 that is 2.333, whose root is 1.5275.
    assertEquals(List.of("1.5275252316519465"), query("SELECT STDDEV(age) FROM S.a"));
    // The argument count is checked against the function's declared arity before any row is read.
    assertEquals("The function ASIN takes 1 argument(s), not 2.", assertThrows(SQLException.class, () -> query("SELECT ASIN(1, 2) FROM S.a")).getMessage());
    assertEquals("SQUARE: You must set one parameter.", assertThrows(SQLException.class, () -> query("SELECT SQUARE() FROM S.a")).getMessage());
  }
}
