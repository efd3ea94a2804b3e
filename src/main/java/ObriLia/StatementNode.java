package ObriLia;

/**
 * The statement a request runs: its parsed query and the id it was prepared under.
 */
public class StatementNode {
  private final QueryTree query;
  private final String id;

  /**
   * StatementRequest passes "" as the id when it was given none.
   */
  public StatementNode(QueryTree query, String id) {
    this.query = query;
    this.id = id;
  }

  public QueryTree getQuery() {
    return query;
  }

  public String getId() {
    return id;
  }
}
