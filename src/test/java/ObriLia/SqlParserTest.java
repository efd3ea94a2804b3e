/*
 * Checks that SqlParser turns statements into a QueryTree and that HarperDbSqlWriter writes it
 * back as HarperDB SQL. Identifiers come out in backticks and != as <>, and a default ASC is
 * dropped. Unnamed aggregates are aliased with their own text, and JSON_EXTRACT paths become arrow
 * chains. Bound parameters are inlined as escaped literals, and parse errors carry code SQL and
 * the failing token's position.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class SqlParserTest {
  /** Parses the statement, binds the values to its parameters and writes it as HarperDB SQL. */
  private static String harperDb(String sql, Object... values) throws Exception {
    QueryTree tree = SqlParser.parse(sql);
    for (int i = 0; i < values.length; i++) {
      // Parameters are numbered from 1 as in JDBC, so the value at index i binds to placeholder i
      // + 1.
      tree.setParameter(i + 1, TypedValue.of(values[i]));
    }
    // An empty schema map is passed, so the expected output depends only on the statement text.
    HarperDbSqlWriter writer = new HarperDbSqlWriter(new HarperDbDialect(), new Hashtable<String, TableSchema>(), null, false);
    // build must run before getSql returns anything.
    writer.build(tree.getSqlNode());
    return writer.getSql();
  }

  @Test
  void selectStar() throws Exception {
    assertEquals("SELECT * FROM `s`.`t`", harperDb("SELECT * FROM s.t"));
  }

  @Test
  void whereWithAndOrInAndLike() throws Exception {
    assertEquals("SELECT `a`, `b` AS `bee` FROM `s`.`t` AS `x` WHERE (`x`.`a` = 1 OR `b` <> 'y')"
            + " AND `c` IN (1, 2) AND `d` NOT LIKE 'a%'",
        harperDb("select a, b bee from s.t as x where (x.a = 1 or b != 'y') and c in (1, 2) and d not like 'a%'"));
  }

  @Test
  void orderByWithLimitAndOffset() throws Exception {
    // ASC on b is dropped as the default order, while DESC stays.
    assertEquals("SELECT `a` FROM `s`.`t` ORDER BY `a` DESC, `b` LIMIT 10 OFFSET 5",
        harperDb("SELECT a FROM s.t ORDER BY a DESC, b ASC LIMIT 10 OFFSET 5"));
  }

  @Test
  void aggregatesWithGroupBy() throws Exception {
    // COUNT(*) and AVG(pay) take their own source text as alias; SUM keeps the alias it was given.
    assertEquals("SELECT `dept`, COUNT(*) AS `COUNT(*)`, SUM(`pay`) AS `total`, AVG(`pay`) AS `AVG(pay)`"
            + " FROM `hr`.`emp` GROUP BY `dept` HAVING COUNT(*) > 1",
        harperDb("SELECT dept, COUNT(*), SUM(pay) AS total, AVG(pay) FROM hr.emp GROUP BY dept HAVING COUNT(*) > 1"));
  }

  @Test
  void jsonExtractBecomesArrowPath() throws Exception {
    // Each name and index in '$.a.b[2]' becomes one arrow step, giving doc->a->b->[2].
    assertEquals("SELECT doc->a->b->[2] AS `v` FROM `s`.`t`",
        harperDb("SELECT JSON_EXTRACT(doc, '$.a.b[2]') AS v FROM s.t"));
  }

  @Test
  void boundParametersAreQuotedLiterals() throws Exception {
    // Each single quote is doubled and the backslash kept as is, so the whole bound string stays
    // one literal and its OR 1=1 is never read as SQL.
    assertEquals("SELECT * FROM `s`.`t` WHERE `name` = 'O''Brien\\'' OR 1=1' AND `id` = 5",
        harperDb("SELECT * FROM s.t WHERE name = ? AND id = ?", "O'Brien\\' OR 1=1", 5));
  }

  @Test
  void writeStatements() throws Exception {
    assertEquals(StatementType.UPSERT, SqlParser.parse("UPSERT INTO s.t (id) VALUES (1)").getStatementType());
    assertEquals(StatementType.INSERT, SqlParser.parse("INSERT INTO s.t (id) VALUES (1)").getStatementType());
    // The doubled quote in the source literal is read as one quote and written back doubled.
    assertEquals("INSERT INTO `s`.`t` (`id`, `name`) VALUES (1, 'a'), (2, 'it''s')",
        harperDb("INSERT INTO s.t (id, name) VALUES (1, 'a'), (2, 'it''s')"));
    assertEquals("UPDATE `s`.`t` SET `name` = 'x', `n` = `n` + 1 WHERE `id` = 3",
        harperDb("UPDATE s.t SET name = 'x', n = n + 1 WHERE id = 3"));
    assertEquals("DELETE FROM `s`.`t` WHERE `id` IS NOT NULL", harperDb("DELETE FROM s.t WHERE id IS NOT NULL"));
  }

  @Test
  void misspelledKeywordIsASyntaxError() {
    ScriptException e = assertThrows(ScriptException.class, () -> SqlParser.parse("SELECT * FORM t"));
    assertEquals("SQL", e.getCode());
    // Position 9 is the zero-based index of FORM in the statement text.
    assertEquals("Syntax error near \"FORM\" at position 9.", e.getMessage());
  }
}
