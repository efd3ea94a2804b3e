package ObriLia;

/**
 * What a planning strategy gives: the query to run in place of the statement's.
 */
public class PlanResult {
  private final QueryNode query;

  public PlanResult(QueryNode query) {
    this.query = query;
  }

  public QueryNode getQuery() {
    return query;
  }
}
