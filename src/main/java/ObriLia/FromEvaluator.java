package ObriLia;

/**
 * The first pipeline stage: it holds the evaluator of the source and plans each SELECT before it
 * passes on to the next stage: a planning strategy (MinMaxOptimizer) may put a query the pipeline
 * runs better in its place.
 */
public class FromEvaluator extends MetadataProviderWrapper {
  private final HarperDbSourceEvaluator evaluator;

  public FromEvaluator(DriverConnection connection, SwitchListener next, HarperDbSourceEvaluator evaluator) {
    super(connection, next);
    this.evaluator = evaluator;
  }

  @Override
  public Cursor prepare(StatementRequest request) throws ScriptException {
    Cursor cursor = super.prepare(request);
    if (!(request.getQuery().getSqlNode() instanceof SelectNode)) {
      return cursor;
    }
    try {
      PlanResult plan = new MinMaxOptimizer(cursor, new QueryOptions()).createPlan(new PlanBuilder(connection, evaluator), cursor, false);
      return plan == null ? cursor : super.prepare(new StatementRequest(new QueryTree(plan.getQuery())));
    } catch (ScriptException e) {
      throw e;
    } catch (Exception e) {
      throw new ScriptException("Plan", e.getMessage(), e);
    }
  }
}
