package ObriLia;

/**
 * Base of a planning strategy that rewrites a prepared query into one the pipeline runs better:
 * createPlan gives the rewritten query, or null when the strategy does not apply.
 */
public abstract class BaseRewriter {
  private final Cursor cursor;
  private PlanBuilder builder;

  protected BaseRewriter(Cursor cursor, QueryOptions options) {
    this.cursor = cursor;
  }

  /** The query to run in place of the cursor's, or null. */
  protected abstract QueryNode rewrite(Cursor cursor) throws Exception;

  protected PlanResult createPlan(PlanBuilder builder, Cursor input, boolean bookkeep) throws Exception {
    // Kept before rewrite runs, because isPushable, called from rewrite, reads the evaluator
    // through it; before createPlan it is null.
    this.builder = builder;
    QueryNode node = rewrite(cursor);
    // A null from rewrite means the strategy does not apply, so no plan is made.
    return node == null ? null : new PlanResult(node);
  }

  /** The call, when the element calls a function registered in the dialect; else null. */
  protected FunctionCall lookupFunction(NamedItem element) {
    // The name is upper-cased before the lookup, so the registry's keys must be upper case to
    // match.
    return element instanceof FunctionCall && DialectRegistry.functionRegistry.containsKey(element.getName().toUpperCase())
        ? (FunctionCall) element : null;
  }

  /** True when the source computes the function. */
  protected boolean isPushable(FunctionCall function) {
    return builder.getEvaluator().evaluates(function);
  }
}
