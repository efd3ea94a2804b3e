package ObriLia;

import java.util.List;
import java.util.function.Predicate;

/**
 * The pipeline stage that splits a query HarperDB's SQL does not take into parts run separately:
 * a UNION runs each side and merges their rows (UnionPlan); a scalar subquery runs first and its
 * value takes its place (ScalarSubquery), as do the values of IN (SELECT ...) (InListFilter); a
 * SELECT from a subquery runs the subquery, then the outer SELECT on its rows in the driver; a
 * SELECT from a table that calls functions the driver computes reads the table's rows, with the
 * WHERE conditions and expressions HarperDB computes, and computes the rest. Other
 * statements pass on to the next stage unchanged; table schemas and the cursor sink come from the
 * next stage.
 */
public class QuerySplitConversion extends MetadataProviderWrapper implements ParentExpr {
  public QuerySplitConversion(DriverConnection connection, SwitchListener next) {
    super(connection, next);
  }

  @Override
  public QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException {
    QueryTree tree = cursor.getRequest().getQuery();
    // Parameters are bound into the tree first, so every split below sees values instead of
    // placeholders.
    Binder.bind(tree, params, BindMode.DEFAULT);
    QueryNode query = tree.getSelect();
    try {
      if (query instanceof UnionNode) {
        // A UNION is always merged in the driver, whatever its sides contain.
        UnionPlan plan = new UnionPlan(this, new ProviderMetadata(new HarperDbSourceEvaluator()), (UnionNode) query, new QueryOptions(), new AbortFlag());
        return plan.run(connection.getEngine(), null, connection.getFetchType());
      }
      // The new tree replaces the old one, so the checks below see the SELECT with its subqueries
      // already resolved.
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
    // Only a single plain table with no joins is split for driver functions; a FROM subquery falls
    // to the next check.
    if (query instanceof SelectNode && ((SelectNode) query).getTables().size() == 1 && ((SelectNode) query).getJoins().isEmpty()
        && !query.getTableRef().isSubquery() && calls((SelectNode) query, QuerySplitConversion::isLocal)) {
      try {
        return runLocalFunctions((SelectNode) query);
      } catch (ScriptException e) {
        throw e;
      } catch (Exception e) {
        throw new ScriptException("QuerySplit", e.getMessage(), e);
      }
    }
    if (query instanceof SelectNode && ((SelectNode) query).getTables().size() == 1 && ((SelectNode) query).getJoins().isEmpty()
        && query.getTableRef().isSubquery()) {
      // Cloned so that the LIMIT or OFFSET set by the paging plan lands on the copy and leaves the
      // tree's subquery unchanged.
      QueryNode source = query.getTableRef().getQuery().clone();
      try {
        if (source instanceof SelectNode) {
          // When the SELECT only pages the subquery's rows, the subquery gives no more than it needs.
          new PagingPlanBuilder((SelectNode) query).buildPlan((SelectNode) source);
        }
      } catch (Exception e) {
        throw new ScriptException("QuerySplit", e.getMessage(), e);
      }
      // The subquery runs through this stage, so it is split further where needed.
      QueryResult rows = runPart(source);
      SelectExecutor local = new SelectExecutor();
      local.setContext(new SessionContext(connection));
      local.query = tree;
      return local.execute(rows);
    }
    // Everything else goes to the next stage; params are already bound into the tree, so none are
    // passed.
    return super.run(cursor, null, flags);
  }

  /** True for a call of a function the driver computes: a local one, or a formatter HarperDB does not know. */
  static boolean isLocal(FunctionCall call) {
    // A name found in the dialect's function registry (matched in upper case) is computed by the
    // server, even if the expression provider also has it.
    return LocalFunctionRegistry.get(call.getName()) != null
        || (!DialectRegistry.functionRegistry.containsKey(call.getName().toUpperCase()) && ExpressionFactory.getProvider().getFunction(call.getName()) != null);
  }

  /** True when the expression, or one within it, is a call that passes the test. */
  static boolean calls(Expression e, Predicate<FunctionCall> test) {
    if (e instanceof FunctionCall && test.test((FunctionCall) e)) {
      return true;
    }
    if (e instanceof BinaryExpression) {
      return calls(((BinaryExpression) e).getLeft(), test) || calls(((BinaryExpression) e).getRight(), test);
    }
    // The search looks inside calls, binary expressions and lists only.
    if (e instanceof FunctionCall || e instanceof ExprList) {
      for (Object item : e instanceof FunctionCall ? ((FunctionCall) e).getArguments() : (ExprList<?>) e) {
        if (calls((Expression) item, test)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean calls(SelectNode select, Predicate<FunctionCall> test) {
    List<Expression> parts = new java.util.ArrayList<Expression>();
    for (NamedItem item : select.getColumns()) {
      parts.add((Expression) item);
    }
    parts.addAll(select.getGroupBy().getItems());
    for (OrderItem item : select.getOrderBy()) {
      parts.add(item.getExpression());
    }
    // WHERE and HAVING may be null; calls returns false for null.
    parts.add(select.getWhere());
    parts.add(select.getHaving());
    for (Expression part : parts) {
      if (calls(part, test)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Runs a SELECT from a table that calls functions the driver computes: HarperDB gives the
   * table's rows with the WHERE conditions that call none and the expressions it computes (as
   * columns __c1, __c2 ...), and the driver runs the rest of the SELECT on them.
   */
  private QueryResult runLocalFunctions(SelectNode select) throws Exception {
    // A GROUP BY, a HAVING or an aggregate anywhere makes the SELECT grouped. Aggregates then stay
    // in the driver, because they run over the driver's groups.
    boolean grouped = !select.getGroupBy().isEmpty() || select.getHaving() != null || calls(select, ScanRow::isAggregate);
    SelectNode inner = new SelectNode();
    // The inner SELECT keeps every column of the table, so the driver's expressions can read any
    // of them.
    inner.getColumns().add(new Wildcard());
    inner.addTable(select.getTableRef());
    SelectNode outer = new SelectNode();
    outer.addTable(select.getTableRef());
    outer.setDistinct(select.isDistinct());
    ExpressionTransformer pushdown = new ExpressionTransformer() {
      @Override
      public Expression copy(Expression e) throws Exception {
        // Column references, constants, driver-function calls and, when grouped, aggregates are
        // copied part by part, so their arguments can still be pushed down. Any other expression
        // goes whole to the inner SELECT.
        if (e == null || e instanceof ColumnRef || e instanceof Constant || calls(e, QuerySplitConversion::isLocal)
            || (grouped && calls(e, ScanRow::isAggregate))) {
          return super.copy(e);
        }
        // A plain copy, so the pushed expression is not split further.
        Expression pushed = new ExpressionTransformer().copy(e);
        // The name counts the wildcard already in the inner list: the first pushed expression is
        // __c1, the next __c2.
        pushed.setAlias("__c" + inner.getColumns().size());
        inner.getColumns().add(pushed);
        return new ColumnRef(pushed.getAlias());
      }
    };
    for (NamedItem item : select.getColumns()) {
      Expression column = pushdown.copy((Expression) item);
      // A bare column keeps its own name; any other item, or an aliased column, takes the original
      // item's alias name.
      if (!(item instanceof ColumnRef) || item.hasAlias()) {
        column.setAlias(item.getAliasName());
      }
      outer.getColumns().add(column);
    }
    List<Expression> conditions = new java.util.ArrayList<Expression>();
    // WHERE is split at its top-level ANDs, and each condition goes whole to one side. For
    // example, with f a driver function, "a = 1 AND f(b) > 2" sends "a = 1" to the inner SELECT
    // and keeps "f(b) > 2".
    and(select.getWhere(), conditions);
    for (Expression condition : conditions) {
      if (calls(condition, QuerySplitConversion::isLocal)) {
        outer.setWhere(outer.getWhere() == null ? pushdown.copy(condition) : new BinaryExpression(Operator.AND, outer.getWhere(), pushdown.copy(condition)));
      } else {
        // Conditions with no driver function stay unchanged, so rows are filtered before the
        // driver reads them.
        inner.setWhere(inner.getWhere() == null ? condition : new BinaryExpression(Operator.AND, inner.getWhere(), condition));
      }
    }
    for (Expression item : select.getGroupBy()) {
      outer.getGroupBy().add(pushdown.copy(item));
    }
    outer.setHaving(pushdown.copy(select.getHaving()));
    for (OrderItem item : select.getOrderBy()) {
      outer.getOrderBy().add(new OrderItem(pushdown.copy(item.getExpression()), item.getDirection()));
    }
    // LIMIT and OFFSET apply only in the outer SELECT, after the driver has filtered and grouped.
    outer.setLimit(select.getLimit());
    outer.setOffset(select.getOffset());
    SelectExecutor local = new SelectExecutor();
    local.setContext(new SessionContext(connection));
    local.query = new QueryTree(outer);
    // The inner SELECT goes straight to the next stage rather than through this one, so it is not
    // split again.
    return local.execute(super.run(prepare(new StatementRequest(new QueryTree(inner))), null, 0));
  }

  /** The conditions the AND operators of the expression join. */
  private static void and(Expression e, List<Expression> conditions) {
    // Only AND is flattened; an OR or any other operator stays one condition.
    if (e instanceof BinaryExpression && ((BinaryExpression) e).getOperator() == Operator.AND) {
      and(((BinaryExpression) e).getLeft(), conditions);
      and(((BinaryExpression) e).getRight(), conditions);
    } else if (e != null) {
      conditions.add(e);
    }
  }

  /** Runs a part of the statement through this stage, which splits it further where it needs to. */
  QueryResult runPart(QueryNode part) throws ScriptException {
    return run(prepare(new StatementRequest(new QueryTree(part))), null, 0);
  }

  /** True when an expression of the query, outside its FROM, holds a subquery. */
  private static boolean hasSubquery(QueryNode query) throws Exception {
    // An array so that the anonymous class can set the flag.
    boolean[] found = new boolean[1];
    SelectNode select = (SelectNode) query;
    ExpressionTransformer finder = new ExpressionTransformer() {
      @Override
      protected Expression copyExpression(Subquery subquery) {
        found[0] = true;
        return subquery;
      }
    };
    // Only the select list, WHERE and HAVING are searched.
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
        // A scalar subquery runs at once and is replaced by the constant it gives.
        ScalarSubquery scalar = new ScalarValueSubquery(subquery, null, null, false, false, QuerySplitConversion.this, engine.getCursor());
        scalar.prepare(engine);
        return new Constant((TypedValue) scalar.evaluate(null));
      }

      @Override
      public Expression copy(Expression e) throws Exception {
        // Only an IN or NOT IN whose right side is a subquery becomes a value list; any other
        // subquery is reached through copyExpression.
        if (!(e instanceof BinaryExpression) || !(((BinaryExpression) e).getRight() instanceof Subquery)) {
          return super.copy(e);
        }
        BinaryExpression in = (BinaryExpression) e;
        if (in.getOperator() != Operator.IN && in.getOperator() != Operator.NOT_IN) {
          return super.copy(e);
        }
        InListFilter filter = new InListFilter(query.getTableRef(), String.valueOf(in.getLeft()), in, true, null, engine.getCursor());
        filter.prepare(engine);
        // The subquery runs through this stage, so it may itself be split.
        filter.load(runPart(((Subquery) in.getRight()).getQuery()));
        List<List<Expression>> lists = filter.getValueLists();
        if (lists == null) {
          // No value: x IN () is false and x NOT IN () true.
          Constant one = new Constant(ValueType.NUMBER, "1");
          return new BinaryExpression(in.getOperator() == Operator.IN ? Operator.NOT_EQUAL : Operator.EQUAL, one, one);
        }
        ExprList<Expression> values = new ExprList<Expression>();
        for (List<Expression> list : lists) {
          // Only the first value of each row is kept, which fits a one-column subquery.
          values.add(list.get(0));
        }
        // The left side is copied as well, so a subquery inside it is resolved too.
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
    // Without a factory, the connection's provider prepares the query.
    return (factory != null ? factory : getParent()).prepare(new StatementRequest(query));
  }

  @Override
  public QueryResult execute(Cursor plan, ColumnList columns, int flags, boolean schemaOnly) throws ScriptException {
    QueryResult result = getParent().run(plan, null, flags);
    // columns is filled in place with the result's columns, replacing any it already held.
    columns.clear();
    columns.addAll(java.util.Arrays.asList(result.getColumns()));
    // With schemaOnly, the caller gets the columns and no rows.
    return schemaOnly ? new DriverStatement.Rows(result.getColumns(), new java.util.ArrayList<String[]>()) : result;
  }
}
