package ObriLia;

import java.util.List;

/**
 * The pipeline stage that splits a query HarperDB's SQL does not take into parts run separately:
 * a UNION runs each side and merges their rows (UnionPlan); a scalar subquery runs first and its
 * value takes its place (ScalarSubquery), as do the values of IN (SELECT ...) (InListFilter); a
 * SELECT from a subquery runs the subquery, then the outer SELECT on its rows in the driver. Other
 * statements pass on to the next stage unchanged; table schemas and the cursor sink come from the
 * next stage.
 */
public class QuerySplitConversion extends MetadataProviderWrapper implements ParentExpr {
  public QuerySplitConversion(DriverConnection connection, SwitchListener next) {
    super(connection, next);
  }

  @Override
  public QueryResult run(Cursor cursor) throws ScriptException {
    QueryTree tree = cursor.getRequest().getQuery();
    QueryNode query = tree.getSelect();
    try {
      if (query instanceof UnionNode) {
        UnionPlan plan = new UnionPlan(this, new ProviderMetadata(new HarperDbSourceEvaluator()), (UnionNode) query, new QueryOptions(), new AbortFlag());
        return plan.run(connection.getEngine(), null, connection.getFetchType());
      }
      if (query instanceof SelectNode && hasSubquery(query)) {
        tree = new QueryTree(resolveSubqueries(query));
        query = tree.getSelect();
        cursor = prepare(new StatementRequest(tree));
      }
    } catch (ScriptException e) {
      throw e;
    } catch (Exception e) {
      throw new ScriptException("QuerySplit", e.getMessage(), e);
    }
    if (query instanceof SelectNode && ((SelectNode) query).getTables().size() == 1 && ((SelectNode) query).getJoins().isEmpty()
        && query.getTableRef().isSubquery()) {
      QueryResult rows = runPart(query.getTableRef().getQuery());
      SelectExecutor local = new SelectExecutor();
      local.setContext(connection.getEngine());
      local.query = tree;
      return local.execute(rows);
    }
    return super.run(cursor);
  }

  /** Runs a part of the statement through this stage, which splits it further where it needs to. */
  QueryResult runPart(QueryNode part) throws ScriptException {
    return run(prepare(new StatementRequest(new QueryTree(part))));
  }

  /** True when an expression of the query, outside its FROM, holds a subquery. */
  private static boolean hasSubquery(QueryNode query) throws Exception {
    boolean[] found = new boolean[1];
    SelectNode select = (SelectNode) query;
    ExpressionTransformer finder = new ExpressionTransformer() {
      @Override
      protected Expression copyExpression(Subquery subquery) {
        found[0] = true;
        return subquery;
      }
    };
    for (NamedItem item : select.getColumns()) {
      finder.copy((Expression) item);
    }
    finder.copy(select.getWhere());
    finder.copy(select.getHaving());
    return found[0];
  }

  /** A copy of the query whose subqueries are replaced by the values they give. */
  private QueryNode resolveSubqueries(QueryNode query) throws Exception {
    ExecutionContext engine = connection.getEngine();
    return new ExpressionTransformer() {
      @Override
      protected Expression copyExpression(Subquery subquery) throws Exception {
        ScalarSubquery scalar = new ScalarValueSubquery(subquery, null, null, false, false, QuerySplitConversion.this, engine.getCursor());
        scalar.prepare(engine);
        return new Constant((TypedValue) scalar.evaluate(null));
      }

      @Override
      public Expression copy(Expression e) throws Exception {
        if (!(e instanceof BinaryExpression) || !(((BinaryExpression) e).getRight() instanceof Subquery)) {
          return super.copy(e);
        }
        BinaryExpression in = (BinaryExpression) e;
        if (in.getOperator() != Operator.IN && in.getOperator() != Operator.NOT_IN) {
          return super.copy(e);
        }
        InListFilter filter = new InListFilter(query.getTableRef(), String.valueOf(in.getLeft()), in, true, null, engine.getCursor());
        filter.prepare(engine);
        filter.load(runPart(((Subquery) in.getRight()).getQuery()));
        List<List<Expression>> lists = filter.getValueLists();
        if (lists == null) {
          // No value: x IN () is false and x NOT IN () true.
          Constant one = new Constant(ValueType.NUMBER, "1");
          return new BinaryExpression(in.getOperator() == Operator.IN ? Operator.NOT_EQUAL : Operator.EQUAL, one, one);
        }
        ExprList<Expression> values = new ExprList<Expression>();
        for (List<Expression> list : lists) {
          values.add(list.get(0));
        }
        return new BinaryExpression(in.getOperator(), copy(in.getLeft()), values);
      }
    }.copy(query);
  }

  @Override
  public SwitchListener getParent() {
    return connection.getProvider();
  }

  @Override
  public Cursor execute(SwitchListener factory, QueryTree query, TableSchema columns) throws ScriptException {
    return (factory != null ? factory : getParent()).prepare(new StatementRequest(query));
  }

  @Override
  public QueryResult execute(Cursor plan, ColumnList columns, int flags, boolean schemaOnly) throws ScriptException {
    QueryResult result = getParent().run(plan);
    columns.clear();
    columns.addAll(java.util.Arrays.asList(result.getColumns()));
    return schemaOnly ? new DriverStatement.Rows(result.getColumns(), new java.util.ArrayList<String[]>()) : result;
  }
}
