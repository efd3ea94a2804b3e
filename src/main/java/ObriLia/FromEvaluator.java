package ObriLia;

import java.util.List;

/**
 * The first pipeline stage: it holds the evaluator of the source and plans each query before it
 * passes on to the next stage: the dialect's rules rewrite the function calls they apply to, and a
 * planning strategy (MinMaxOptimizer) may put a query the pipeline runs better in its place.
 */
public class FromEvaluator extends MetadataProviderWrapper {
  private final HarperDbSourceEvaluator evaluator;

  public FromEvaluator(DriverConnection connection, SwitchListener next, HarperDbSourceEvaluator evaluator) {
    super(connection, next);
    this.evaluator = evaluator;
  }

  @Override
  public Cursor prepare(StatementRequest request) throws ScriptException {
    // Only queries are paged, rewritten and planned; any other statement passes on unchanged.
    if (!(request.getQuery().getSqlNode() instanceof QueryNode)) {
      return super.prepare(request);
    }
    try {
      // Paging comes before planning, so a planned query takes over the page's OFFSET and LIMIT.
      request = page(rewriteFunctions(request));
      Cursor cursor = super.prepare(request);
      // Only a SELECT is planned; a union runs as prepared.
      if (!(request.getQuery().getSqlNode() instanceof SelectNode)) {
        return cursor;
      }
      // A null plan means the prepared cursor runs the query as it is.
      PlanResult plan = new MinMaxOptimizer(cursor, new QueryOptions()).createPlan(new PlanBuilder(connection, evaluator), cursor, false);
      if (plan == null) {
        return cursor;
      }
      StatementRequest planned = new StatementRequest(new QueryTree(plan.getQuery()));
      // The planned request keeps the parameters, including rows@next, so run() can still name the
      // next page.
      planned.setParameters(request.getParameters());
      return super.prepare(planned);
    } catch (ScriptException e) {
      // Script errors pass on as they are; any other error becomes a ScriptException of keyword
      // "Plan".
      throw e;
    } catch (Exception e) {
      throw new ScriptException("Plan", e.getMessage(), e);
    }
  }

  /**
   * The page the request's rows@next names, of its SELECT: the rows from the page's offset after
   * the SELECT's own OFFSET, at most the page's size and within the SELECT's own LIMIT.
   */
  private static StatementRequest page(StatementRequest request) {
    Object token = request.getParameters().get("rows@next");
    if (!(token instanceof PageToken) || !(request.getQuery().getSqlNode() instanceof SelectNode)) {
      return request;
    }
    PageToken page = (PageToken) token;
    QueryNode query = (QueryNode) request.getQuery().getSqlNode();
    // For page offset 20, size 10 on OFFSET 5 LIMIT 25: offset 25 and limit min(10, 25 - 20) = 5.
    long offset = page.getOffset() + count(query.getOffset(), 0);
    // With no LIMIT the bound is Long.MAX_VALUE minus the page offset, so the page size decides.
    long limit = Math.min(page.getLimit(), count(query.getLimit(), Long.MAX_VALUE) - page.getOffset());
    QueryNode copy = query.clone();
    copy.setOffset(new Constant(ValueType.NUMBER, String.valueOf(offset)));
    // A LIMIT already used up gives a negative bound: LIMIT 15 at page offset 20 is -5, written as
    // 0.
    copy.setLimit(new Constant(ValueType.NUMBER, String.valueOf(Math.max(0, limit))));
    StatementRequest pageRequest = new StatementRequest(new QueryTree(copy));
    pageRequest.setParameters(request.getParameters());
    return pageRequest;
  }

  private static long count(Expression e, long absent) {
    // An expression that is not a literal or bound parameter counts as absent.
    return e == null || !e.isValue() ? absent : Long.parseLong(e.getValue().asString(String.valueOf(absent)));
  }

  /** The rows of the page a request names; the result names the next page when there is one. */
  @Override
  public QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException {
    QueryResult result = super.run(cursor, params, flags);
    Object token = cursor.getRequest().getParameters().get("rows@next");
    // Only a row result of a paged request gets a next page.
    if (token instanceof PageToken && result instanceof DriverStatement.Rows) {
      PageToken page = (PageToken) token;
      // A next page is named only while rows remain and this page came back full. For offset 20,
      // size 10, total 45 with 10 rows, the next offset is 30.
      if (page.getOffset() + page.getLimit() < page.getTotal() && ((DriverStatement.Rows) result).size() == page.getLimit()) {
        ((DriverStatement.Rows) result).setNext(new PageToken(page.getOffset() + page.getLimit(), page.getLimit(), page.getTotal()));
      }
    }
    return result;
  }

  /** The request with the calls the dialect's rules apply to rewritten; the request itself when none applies. */
  private static StatementRequest rewriteFunctions(StatementRequest request) throws Exception {
    // A null provider is not checked for here.
    List<FunctionRule> rules = ExpressionFactory.getProvider().getRules();
    // An array, so the anonymous class can set the flag.
    boolean[] applied = new boolean[1];
    QueryNode query = new ExpressionTransformer() {
      @Override
      public Expression copy(Expression e) throws Exception {
        // super.copy calls this override for the operands and arguments, so inner calls are
        // rewritten before the call that holds them.
        Expression copy = super.copy(e);
        // Rules run in list order, and each one sees the result of the one before.
        for (FunctionRule rule : rules) {
          if (copy instanceof FunctionCall && rule.isApplicable(copy)) {
            // Taken before the rewrite: the alias, or the call's text such as SUM(price).
            String label = copy.getAliasName();
            copy = rule.rewrite(copy);
            // The result keeps the label of the call as written.
            copy.setAlias(copy.hasAlias() ? copy.getAlias() : label);
            applied[0] = true;
          }
        }
        return copy;
      }
    }.copy((QueryNode) request.getQuery().getSqlNode());
    // With no rule applied the original request is kept, and the copy is dropped.
    if (!applied[0]) {
      return request;
    }
    StatementRequest rewritten = new StatementRequest(new QueryTree(query));
    rewritten.setParameters(request.getParameters());
    return rewritten;
  }
}
