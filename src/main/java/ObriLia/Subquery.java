package ObriLia;

/**
 * A query used as a value or a list: (SELECT …) in a select list or on the right of IN.
 */
public class Subquery extends Expression {
  private final QueryNode query;

  /**
   * The node is kept as given; getQuery returns that same node.
   */
  public Subquery(QueryNode query) {
    this.query = query;
  }

  public QueryNode getQuery() {
    return query;
  }
}
