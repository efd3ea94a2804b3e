package ObriLia;

/**
 * Two queries joined by UNION or UNION ALL.
 */
public class UnionNode extends QueryNode {
  private final QueryNode top;
  private final QueryNode bottom;
  private final boolean all;

  public UnionNode(QueryNode top, QueryNode bottom, boolean all) {
    this.top = top;
    this.bottom = bottom;
    this.all = all;
  }

  public QueryNode getTop() {
    return top;
  }

  public QueryNode getBottom() {
    return bottom;
  }

  /** True for UNION ALL, which keeps duplicate rows. */
  public boolean isAll() {
    return all;
  }

  /** The result's columns are the first query's. */
  @Override
  public ExprList<NamedItem> getColumns() {
    return top.getColumns();
  }

  @Override
  public QueryMetadata getTableRef() {
    return top.getTableRef();
  }
}
