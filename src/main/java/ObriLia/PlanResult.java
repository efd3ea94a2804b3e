package ObriLia;

/**
 * What a planning strategy gives: the query to run in place of the statement's, and the plan made
 * for it, when there is one.
 */
public class PlanResult {
  private final QueryNode query;
  private final PlanNode plan;

  public PlanResult(QueryNode query) {
    // With no plan, getPlan gives null.
    this(query, null);
  }

  public PlanResult(QueryNode query, PlanNode plan) {
    this.query = query;
    this.plan = plan;
  }

  public QueryNode getQuery() {
    return query;
  }

  public PlanNode getPlan() {
    return plan;
  }
}
