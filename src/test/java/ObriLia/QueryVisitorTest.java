package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The visitors and helpers that rewrite or check a parsed statement, called as their code shows. */
class QueryVisitorTest {
  private static SelectNode select(String sql) {
    return (SelectNode) SqlParser.parse(sql).getSqlNode();
  }

  private static FunctionNode count(Expression arg, boolean distinct) {
    ExprList<Expression> args = new ExprList<Expression>();
    args.add(arg);
    return new FunctionNode(args, "COUNT", null, null, null, 0, new QueryMetadata(null, "s", "t", "x"), null, null, null, null, distinct, 0);
  }

  @Test
  void distinctFunctionNodesLoseTheirFlagOnBothSidesOfAUnion() throws Exception {
    FunctionNode plain = count(new ColumnRef("a"), true);
    FunctionNode computed = count((Expression) select("SELECT a + 1 AS n FROM t").getColumns().get(0), true);
    new ErrorCollectingVisitor2(null, new ArrayList<Exception>()).visit(new UnionNode(plain, computed, SetOperator.UNION), null);
    // Plain arguments become the node's columns.
    assertEquals(false, plain.isDistinct());
    assertEquals("a", plain.getColumns().get(0).getName());
    // A computed argument moves into a subquery over the source, known by the source's alias.
    assertEquals(false, computed.isDistinct());
    assertEquals("'n'", computed.getArguments().get(0).toString());
    assertEquals("x", computed.getTableRef().getAlias());
    assertEquals("\"a\" + 1", ((FunctionNode) computed.getTableRef().getQuery()).getArguments().get(0).toString());
  }

  @Test
  void childListRendererWritesItsCallAsAList() throws Exception {
    FunctionCall call = (FunctionCall) select("SELECT COUNT(DISTINCT a) FROM t").getColumns().get(0);
    assertEquals("(COUNT(DISTINCT \"a\"))", new ChildListRenderer(call, null, null).write(new StringBuilder()).toString());
  }

  @Test
  void normalizationCopiesTheColumnsTheDialectNamesAndRefusesOthers() throws Exception {
    SelectNode s = select("SELECT 1, a, a = 2, a + 1 FROM t");
    List<NamedItem> before = new ArrayList<NamedItem>(s.getColumns().getItems());
    new NormalizationVisitor(null, new ArrayList<Exception>()).visit(s, new Context(null));
    assertNotSame(before.get(2), s.getColumns().get(2));
    assertEquals(before.get(1), s.getColumns().get(1));
    Object options = DialectRegistry.options.get(DialectOption.NormalizationOptions);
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
    assertEquals(2, errors.size());
    assertEquals("The expression COUNT(*) needs an alias.", errors.get(0).getMessage());
    assertEquals("The expression \"a\" + 1 needs an alias.", errors.get(1).getMessage());
  }
}
