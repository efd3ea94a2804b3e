package ObriLia;

/**
 * Two queries joined by UNION, UNION ALL, EXCEPT or INTERSECT.
 */
public class UnionNode extends QueryNode {
  private final QueryNode top;
  private final QueryNode bottom;
  private final SetOperator operator;

  public UnionNode(QueryNode top, QueryNode bottom, SetOperator operator) {
    this.top = top;
    this.bottom = bottom;
    this.operator = operator;
  }

  public QueryNode getTop() {
    return top;
  }

  public QueryNode getBottom() {
    return bottom;
  }

  /** UNION_ALL keeps duplicate rows, UNION drops them. */
  public SetOperator getOperator() {
    return operator;
  }

  /** The result's columns are the first query's. */
  @Override
  public ExprList<NamedItem> getColumns() {
    // The column names and count come from the top query. The bottom query's names are not used
    // here.
    return top.getColumns();
  }

  @Override
  public QueryMetadata getTableRef() {
    // Like the columns, the table reference is the top query's.
    return top.getTableRef();
  }
}
