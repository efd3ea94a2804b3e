package ObriLia;

import java.util.Hashtable;

/**
 * A statement to prepare through the data provider's pipeline: its parsed tree, and its request
 * parameters by name, such as the rows@next page of a paged result.
 */
public class StatementRequest {
  private final QueryTree query;
  private Hashtable<String, Object> parameters = new Hashtable<String, Object>();

  public StatementRequest(QueryTree query) {
    this.query = query;
  }

  /** A request of a kind: 1 for a parsed statement, 4 for one with no tree. */
  public StatementRequest(QueryTree query, int kind) {
    this(query);
  }

  /** A request of a prepared statement, known by its id. */
  public StatementRequest(QueryTree query, int kind, String queryId) {
    this(query);
  }

  public Hashtable<String, Object> getParameters() {
    return parameters;
  }

  public void setParameters(Hashtable<String, Object> parameters) {
    this.parameters = parameters;
  }

  public QueryTree getQuery() {
    return query;
  }
}
