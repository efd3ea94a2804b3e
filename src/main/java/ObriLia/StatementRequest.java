package ObriLia;

/**
 * A statement to prepare through the data provider's pipeline: its parsed tree.
 */
public class StatementRequest {
  private final QueryTree query;

  public StatementRequest(QueryTree query) {
    this.query = query;
  }

  public QueryTree getQuery() {
    return query;
  }
}
