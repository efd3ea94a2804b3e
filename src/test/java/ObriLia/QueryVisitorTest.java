/*
 * Runs the statement visitors and helpers on small statements, either parsed by SqlParser or built
 * by hand, and checks the SQL text they render. count builds a COUNT FunctionNode with a chosen
 * DISTINCT flag, and its table metadata later supplies the alias "x". NormalizationVisitor is
 * tested against the global DialectRegistry options, and ColumnAliasMapper is tested across
 * several length limits.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The visitors and helpers that rewrite or check a parsed statement, called as their code shows. */
class QueryVisitorTest {
  private static SelectNode select(String sql) {
    // The cast assumes the statement is a plain SELECT.
    return (SelectNode) SqlParser.parse(sql).getSqlNode();
  }

  private static FunctionNode count(Expression arg, boolean distinct) {
    ExprList<Expression> args = new ExprList<Expression>();
    args.add(arg);
    // The metadata's fourth value, "x", reappears as the subquery's alias in the union test.
    return new FunctionNode(args, "COUNT", null, null, null, 0, new QueryMetadata(null, "s", "t", "x"), null, null, null, null, distinct, 0);
  }

  @Test
  void distinctFunctionNodesLoseTheirFlagOnBothSidesOfAUnion() throws Exception {
    FunctionNode plain = count(new ColumnRef("a"), true);
    FunctionNode computed = count((Expression) select("SELECT a + 1 AS n FROM t").getColumns().get(0), true);
    // Visiting the union reaches both of its sides, even with a null context.
    new ErrorCollectingVisitor2(null, new ArrayList<Exception>()).visit(new UnionNode(plain, computed, SetOperator.UNION), null);
    // Plain arguments become the node's columns.
    assertEquals(false, plain.isDistinct());
    assertEquals("a", plain.getColumns().get(0).getName());
    // A computed argument moves into a subquery over the source, known by the source's alias.
    assertEquals(false, computed.isDistinct());
    // The computed argument is replaced by a quoted reference to its alias, n.
    assertEquals("'n'", computed.getArguments().get(0).toString());
    assertEquals("x", computed.getTableRef().getAlias());
    assertEquals("\"a\" + 1", ((FunctionNode) computed.getTableRef().getQuery()).getArguments().get(0).toString());
  }

  @Test
  void childListRendererWritesItsCallAsAList() throws Exception {
    FunctionCall call = (FunctionCall) select("SELECT COUNT(DISTINCT a) FROM t").getColumns().get(0);
    // The call renders wrapped in parentheses, with identifiers in double quotes.
    assertEquals("(COUNT(DISTINCT \"a\"))", new ChildListRenderer(call, null, null).write(new StringBuilder()).toString());
  }

  @Test
  void normalizationCopiesTheColumnsTheDialectNamesAndRefusesOthers() throws Exception {
    SelectNode s = select("SELECT 1, a, a = 2, a + 1 FROM t");
    List<NamedItem> before = new ArrayList<NamedItem>(s.getColumns().getItems());
    new NormalizationVisitor(null, new ArrayList<Exception>()).visit(s, new Context(null));
    // The comparison column is replaced by a new object, while the plain column a stays equal to
    // what it was.
    assertNotSame(before.get(2), s.getColumns().get(2));
    assertEquals(before.get(1), s.getColumns().get(1));
    // DialectRegistry.options is static, so the old value is saved here and put back in finally to
    // keep other tests unaffected.
    Object options = DialectRegistry.options.get(DialectOption.NormalizationOptions);
    // With only "Criteria" allowed, normalizing even SELECT 1 throws.
    DialectRegistry.options.set(DialectOption.NormalizationOptions, new String[] {"Criteria"});
    try {
      ScriptException e = assertThrows(ScriptException.class,
          () -> new NormalizationVisitor(null, new ArrayList<Exception>()).visit(select("SELECT 1 FROM t"), new Context(null)));
      assertEquals("Normalization is not supported for the SQL statement 'SELECT 1 FROM \"t\"'.", e.getMessage());
    } finally {
      DialectRegistry.options.set(DialectOption.NormalizationOptions, options);
    }
  }

  @Test
  void unaliasedExpressionsOfTheQueryAndItsSubqueriesAreErrors() throws Exception {
    List<Exception> errors = new ArrayList<Exception>();
    SelectNode s = select("SELECT a, COUNT(*), b + 1 AS c FROM (SELECT a + 1 FROM t) AS q");
    new ErrorCollectingVisitor(s, errors).visit(s, new Context(s));
    // COUNT(*) in the outer list and a + 1 in the subquery have no alias; b + 1 is aliased as c,
    // and a plain column needs no alias.
    assertEquals(2, errors.size());
    assertEquals("The expression COUNT(*) needs an alias.", errors.get(0).getMessage());
    assertEquals("The expression \"a\" + 1 needs an alias.", errors.get(1).getMessage());
  }

  @Test
  void elementCollectorGathersTheColumnsOfAWhere() {
    List<NamedItem> columns = ElementCollector.collectElements(select("SELECT a FROM t WHERE x.a = 1 AND (UPPER(b || d) LIKE 'k%' OR NOT c IS NULL)").getWhere());
    // Columns come in left-to-right order, and a qualified one prints as metadata.name; columns
    // inside functions and under IS NULL are included, the literal is not.
    assertEquals("[x.a, b, d, c]", columns.stream().map(c -> c.getMetadata() == null ? c.getName() : c.getMetadata() + "." + c.getName()).toList().toString());
  }

  @Test
  void columnAliasMapperTrimsTableAndColumnNamesAndSuffixesAConflict() throws Exception {
    Hashtable<String, TableSchema> tables = new Hashtable<String, TableSchema>();
    // Both columns start with customer_address_, so their shortened names collide.
    tables.put("customer_orders", new TableSchema(new ColumnInfo[] {new ColumnInfo("customer_address_id", Types.INTEGER, 10), new ColumnInfo("customer_address_zip", Types.VARCHAR, 10)}));
    CacheOptions options = new CacheOptions(true);
    // With keepVowels off, shortening drops vowels, as in customer becoming cstmr.
    options.keepVowels = false;
    options.maxColumnLength = 10;
    SelectNode s = select("SELECT customer_address_id, customer_address_zip AS zip FROM customer_orders WHERE customer_address_id > 2");
    ColumnAliasMapper mapper = new ColumnAliasMapper(tables, s, false, "cache", options, true);
    // Both columns shorten to cstmr_ddr, so the second gets a digit in place of its last
    // character, cstmr_dd0; the table becomes cus_orders under the cache schema.
    assertEquals("SELECT \"cstmr_ddr\", \"cstmr_dd0\" AS \"zip\" FROM \"cache\".\"cus_orders\" WHERE \"cstmr_ddr\" > 2", mapper.rewrite(s).toString());
    assertEquals("cus_orders", mapper.getAliasFields().get("customer_orders").getName());
    tables.put("customer_orders", new TableSchema(new ColumnInfo[] {new ColumnInfo("bat", Types.INTEGER, 10), new ColumnInfo("bit", Types.VARCHAR, 10)}));
    options.maxColumnLength = -1;
    SelectNode b = select("SELECT bat, bit FROM customer_orders");
    // With maxColumnLength -1, bat and bit both become bt and the second becomes bt0; this table
    // is left unqualified.
    assertEquals("SELECT \"bt\", \"bt0\" FROM \"customer_orders\"", new ColumnAliasMapper(tables, b, false, "cache", options, true).rewrite(b).toString());
    // The WHERE's column not in the select list keeps the descriptors' alias; a table suffix longer than the room is cut with the name.
    tables.put("t", new TableSchema(new ColumnInfo[] {new ColumnInfo("customer_id", Types.INTEGER, 10), new ColumnInfo("customer_name", Types.VARCHAR, 10)}));
    options.maxColumnLength = 8;
    SelectNode t = select("SELECT customer_name FROM t WHERE customer_id = 1");
    assertEquals("SELECT \"cstmr_n\" FROM \"t\" WHERE \"cstmr_d\" = 1", new ColumnAliasMapper(tables, t, false, "cache", options, true).rewrite(t).toString());
    options.maxColumnLength = 10;
    SelectNode o = select("SELECT id FROM orders_identifiers");
    // orders_identifiers is cut to its first 10 characters, orders_ide, and id loses its vowel to
    // become d.
    assertEquals("SELECT \"d\" FROM \"cache\".\"orders_ide\"", new ColumnAliasMapper(tables, o, false, "cache", options, true).rewrite(o).toString());
  }
}
